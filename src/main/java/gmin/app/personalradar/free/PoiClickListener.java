/*
 * Handles a click on a saved-point row by opening the share popup, titled with a string resource,
 * with a PoiMessageCallback that receives the popup's choice.
 */
package gmin.app.personalradar.free;

import app.widget.ListItem;
import app.widget.UiHelper;

import android.view.View;

/**
 * Opens the share popup for one saved point; the row item is kept so the callback can read its
 * position and name.
 */
class PoiClickListener implements View.OnClickListener {
    final ScanListAct scanListAct;
    final ListItem item;

    PoiClickListener(ScanListAct scanListAct, ListItem item) {
        this.scanListAct = scanListAct;
        this.item = item;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // The callback gets this listener, and through it reaches both the activity and the row
        // item.
        UiHelper.showSharePopup(this.scanListAct.context, v, this.scanListAct.getString(2131821346), new PoiMessageCallback(this));
    }
}

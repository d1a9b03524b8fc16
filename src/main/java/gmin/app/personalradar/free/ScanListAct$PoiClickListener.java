package gmin.app.personalradar.free;

import app.widget.ListItem;
import app.widget.UiHelper;

import android.view.View;

/**
 * Opens the share popup for one saved point; the row item is kept so the callback can read its
 * position and name.
 */
class ScanListAct$PoiClickListener implements View.OnClickListener {
    final ScanListAct this$0;
    final ListItem item;

    ScanListAct$PoiClickListener(ScanListAct this$0, ListItem item) {
        this.this$0 = this$0;
        this.item = item;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        UiHelper.showSharePopup(this.this$0.context, v, this.this$0.getString(2131821346), new ScanListAct$PoiClickListener$PoiMessageCallback(this));
    }
}

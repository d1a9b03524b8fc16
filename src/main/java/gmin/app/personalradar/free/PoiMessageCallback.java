/*
 * Turns the share popup's choice into share text and a recipient request. It reads the row's
 * coordinate and URL fields and builds two map links from them. It writes the text, mapUrl and
 * extraUrl into ScanListAct fields, which stay there until the picker's result comes back. It then
 * starts PhoneContactsListAct_v2 for a result under requestSave, with a "ct" kind and the button
 * id in "svi". Every path returns false.
 */
package gmin.app.personalradar.free;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.util.Locale;

class PoiMessageCallback implements Handler.Callback {
    final PoiClickListener clickListener;

    PoiMessageCallback(PoiClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override // android.os.Handler.Callback
    public boolean handleMessage(Message msg) {
        // A null message carries no choice, so nothing is changed.
        if (msg == null) {
            return false;
        }
        // no position -> nothing to share
        if (this.clickListener.item.getValues().getAsDouble(this.clickListener.scanListAct.getString(2131820930)).doubleValue() == -1.0d && this.clickListener.item.getValues().getAsDouble(this.clickListener.scanListAct.getString(2131820931)).doubleValue() == -1.0d) {
            // This happens only when both coordinates are -1; a single -1 still goes on to build
            // links.
            return false;
        }
        // %.6f is formatted in Locale.US, so the URLs get ASCII digits and a decimal dot whatever
        // the device language, e.g. "52.123456".
        String lat = String.format (Locale.US, "%.6f",this.clickListener.item.getValues().getAsDouble(this.clickListener.scanListAct.getString(2131820930)));
        String lon = String.format (Locale.US, "%.6f",this.clickListener.item.getValues().getAsDouble(this.clickListener.scanListAct.getString(2131820931)));
        // Google Maps url
        String googleMapsUrl = this.clickListener.scanListAct.getString(2131821565) + lat + "," + lon + "/@" + lat + "," + lon + ",14z";
        // OSM url
        String osmUrl = this.clickListener.scanListAct.getString(2131821566) + lat + "&mlon=" + lon + "#map=14/" + lat + "/" + lon;
        // Replaced on every share, so onActivityResult always sends the text built last.
        this.clickListener.scanListAct.shareText = new StringBuffer();

        // Both URLs are stored on the activity; an empty one skips its line in the text below.
        this.clickListener.scanListAct.mapUrl = this.clickListener.item.getValues().getAsString(this.clickListener.scanListAct.getString(2131820932));
        this.clickListener.scanListAct.extraUrl = this.clickListener.item.getValues().getAsString( this.clickListener.scanListAct.getString(2131820929));

        // The title line is added only for the mail option.
        if (msg.arg1 == 2131296942) {
            this.clickListener.scanListAct.shareText.append(this.clickListener.scanListAct.getString(2131821189));
            if (!this.clickListener.scanListAct.mapUrl.isEmpty())
                this.clickListener.scanListAct.shareText.append("  " + Uri.parse(this.clickListener.scanListAct.mapUrl));
            this.clickListener.scanListAct.shareText.append("\n");

        }
        // Every option gets both map links, each after a label from a string resource and two
        // spaces.
        this.clickListener.scanListAct.shareText.append("\n" + this.clickListener.scanListAct.getString(2131821253) + "  " + Uri.parse(googleMapsUrl));
        this.clickListener.scanListAct.shareText.append("\n\n" + this.clickListener.scanListAct.getString(2131821254) + "  " + Uri.parse(osmUrl));
        if (!this.clickListener.scanListAct.extraUrl.isEmpty())
            this.clickListener.scanListAct.shareText.append("\n\n" + Uri.parse(this.clickListener.scanListAct.extraUrl));
        // A closing line from a string resource ends the text for every option.
        this.clickListener.scanListAct.shareText.append("\n\n" + this.clickListener.scanListAct.getString(2131820665));
        // pick the recipients
        Intent intent;
        // Both options open the same picker and differ only in "ct". The button id travels as
        // "svi", which the picker hands back unchanged.
        if ( msg.arg1 ==  2131296537 ) {
            intent = new Intent(this.clickListener.scanListAct.context, PhoneContactsListAct_v2.class);
            intent.putExtra("ct", 2);
            intent.putExtra("svi", msg.arg1 );
        }
        else if ( msg.arg1 ==  2131296942 ) {
            intent = new Intent(this.clickListener.scanListAct.context, PhoneContactsListAct_v2.class);
            intent.putExtra("ct", 1);
            intent.putExtra("svi", msg.arg1 );
        } else
            return false;  // cancel -> behave as if nothing happened

        // The text built above stays on the activity until the picker answers under requestSave.
        this.clickListener.scanListAct.startActivityForResult(intent, this.clickListener.scanListAct.requestSave);
        return false;
    }
}

package gmin.app.personalradar.free;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.util.Locale;

class ScanListAct$PoiClickListener$PoiMessageCallback implements Handler.Callback {
    final ScanListAct$PoiClickListener this$1;

    ScanListAct$PoiClickListener$PoiMessageCallback(ScanListAct$PoiClickListener this$1) {
        this.this$1 = this$1;
    }

    @Override // android.os.Handler.Callback
    public boolean handleMessage(Message msg) {
        if (msg == null) {
            return false;
        }
        // no position -> nothing to share
        if (this.this$1.item.getValues().getAsDouble(this.this$1.this$0.getString(2131820930)).doubleValue() == -1.0d && this.this$1.item.getValues().getAsDouble(this.this$1.this$0.getString(2131820931)).doubleValue() == -1.0d) {
            return false;
        }
        // %.6f is formatted in Locale.US, so the URLs get ASCII digits and a decimal dot whatever
        // the device language, e.g. "52.123456".
        String lat = String.format (Locale.US, "%.6f",this.this$1.item.getValues().getAsDouble(this.this$1.this$0.getString(2131820930)));
        lat = lat.replace(",",".");
        String lon = String.format (Locale.US, "%.6f",this.this$1.item.getValues().getAsDouble(this.this$1.this$0.getString(2131820931)));
        lon = lon.replace(",",".");
        // Google Maps url
        String googleMapsUrl = this.this$1.this$0.getString(2131821565) + lat + "," + lon + "/@" + lat + "," + lon + ",14z";
        // OSM url
        String osmUrl = this.this$1.this$0.getString(2131821566) + lat + "&mlon=" + lon + "#map=14/" + lat + "/" + lon;
        // Replaced on every share, so onActivityResult always sends the text built last.
        this.this$1.this$0.shareText = new StringBuffer();

        this.this$1.this$0.mapUrl = this.this$1.item.getValues().getAsString(this.this$1.this$0.getString(2131820932));
        this.this$1.this$0.extraUrl = this.this$1.item.getValues().getAsString( this.this$1.this$0.getString(2131820929));

        // The title line is added only for the mail option.
        if (msg.arg1 == 2131296942) {
            this.this$1.this$0.shareText.append(this.this$1.this$0.getString(2131821189));
            if (!this.this$1.this$0.mapUrl.isEmpty())
                this.this$1.this$0.shareText.append("  " + Uri.parse(this.this$1.this$0.mapUrl));
            this.this$1.this$0.shareText.append("\n");

        }
        this.this$1.this$0.shareText.append("\n" + this.this$1.this$0.getString(2131821253) + "  " + Uri.parse(googleMapsUrl));
        this.this$1.this$0.shareText.append("\n\n" + this.this$1.this$0.getString(2131821254) + "  " + Uri.parse(osmUrl));
        if (!this.this$1.this$0.extraUrl.isEmpty())
            this.this$1.this$0.shareText.append("\n\n" + Uri.parse(this.this$1.this$0.extraUrl));
        this.this$1.this$0.shareText.append("\n\n" + this.this$1.this$0.getString(2131820665));
        // pick the recipients
        Intent intent;
        if ( msg.arg1 ==  2131296537 ) {
            intent = new Intent(this.this$1.this$0.context, PhoneContactsListAct_v2.class);
            intent.putExtra("ct", 2);
            intent.putExtra("svi", msg.arg1 );
        }
        else if ( msg.arg1 ==  2131296942 ) {
            intent = new Intent(this.this$1.this$0.context, PhoneContactsListAct_v2.class);
            intent.putExtra("ct", 1);
            intent.putExtra("svi", msg.arg1 );
        } else
            return false;  // cancel -> behave as if nothing happened

        // Must equal requestSave so onActivityResult handles the reply.
        this.this$1.this$0.startActivityForResult(intent, 9093);
        return false;
    }
}

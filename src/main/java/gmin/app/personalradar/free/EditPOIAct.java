package gmin.app.personalradar.free;

import android.app.Activity;

public class EditPOIAct extends Activity {
}

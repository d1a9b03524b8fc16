package gmin.app.personalradar.free;

import android.app.Activity;

public class PhoneContactsListAct_v2 extends Activity {
}

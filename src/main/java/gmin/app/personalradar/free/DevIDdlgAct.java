/*
 * Shows a dialog for entering and storing an admin code and a base name, and for mailing them to
 * chosen contacts. The caller picks a mode with the "md" extra. In setup mode (1), the eye button
 * writes both values into the emergency-contacts table, clears the "scs" preference and sends a
 * stop action to P2PBgService2. The internet button opens a share popup. That popup builds
 * mailBody and starts PhoneContactsListAct_v2 for a result, and onActivityResult then mails the
 * text to the returned addresses. In view mode (2), the eye button only closes the dialog, and
 * text watchers enable the buttons when both fields are long enough.
 */
package gmin.app.personalradar.free;

import app.widget.ContactDbHelper;
import app.widget.MailSender;
import app.widget.Prefs;
import app.widget.UiHelper;

import device.DeviceIdProvider;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class DevIDdlgAct extends Activity {
    /**
     * Points to this activity, so the anonymous listeners below can reach it; inside them, "this"
     * would mean the listener.
     */
    Activity activity=this;
    private  String deviceCode;
    /**
     * Compared with the "md" extra in onCreate and onStart; a missing extra reads as -1, which
     * matches neither mode.
     */
    public static int setupMode=1,viewMode=2;
    /**
     * Filled only by the share popup callback; onActivityResult ignores a result while this is
     * null or empty.
     */
    StringBuffer mailBody;
    /**
     * Ties the startActivityForResult call in the popup to the check in onActivityResult.
     */
    private final int requestCode = 9032;

    @Override
    protected void onActivityResult(int rc, int rsc, Intent data) {
        super.onActivityResult(rc, rsc, data);
        // A cancelled pick returns without finishing, so the dialog stays open for another try.
        if(rsc != RESULT_OK)
            return;
        if(rc == requestCode&& data!=null){
            int ivi;
            // Both "svi" and a non-empty "iss" must come back, and a message must already be
            // built; otherwise nothing is sent and the dialog stays open.
            if(!data.hasExtra("svi") || !data.hasExtra("iss")
                    || data.getStringExtra("iss")==null || data.getStringExtra("iss").isEmpty()
                    || mailBody==null || mailBody.toString().isEmpty())
                return;

            // MailSender receives this string whole, while the mailer path splits it at commas
            // into separate recipients.
            String emailLs = data.getStringExtra("iss");
            ivi = data.getIntExtra("svi", -1);
            // ivi echoes the "svi" value this activity put into the picker intent, so it selects
            // the transport; an unknown value sends nothing but still finishes with RESULT_OK
            // below.
            switch (ivi) {
                case R.id.img_bt_internet:
                    MailSender.send(activity,emailLs,mailBody.toString());
                    break;
                case R.id.img_bt_mailer:
                    // mailing via mailer
                    Intent mainintent = new Intent(Intent.ACTION_SEND);
                    mainintent.putExtra(Intent.EXTRA_EMAIL, emailLs.split(","));
                    mainintent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.pers_uin_txt) +" / "+ getString(R.string.help_txt_mail));
                    mainintent.putExtra(Intent.EXTRA_TEXT, mailBody.toString());
                    // The message/rfc822 type limits the chooser to mail handlers; if none
                    // resolves, the chooser is skipped and the dialog still closes.
                    mainintent.setType("message/rfc822");
                    if (mainintent.resolveActivity(getPackageManager()) != null) {
                        startActivity(Intent.createChooser(
                                mainintent, getResources().getString(R.string.choose_email)));
                    }
                    break;
            }
            // Runs after either branch, so the caller sees RESULT_OK once any transport was
            // attempted.
            this.setResult(RESULT_OK);
            finish();
        }
        return;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiHelper.applyThemeFromPrefs(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mydevid_dlg_lay);
        // Read once here and joined with the stored code in the txtUIN label by onStart.
        deviceCode= DeviceIdProvider.getDeviceId(activity);

        if(getIntent().getIntExtra("md",-1)==setupMode)
        {
            findViewById(R.id.img_eye).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SQLiteOpenHelper cDbHelper=new ContactDbHelper(activity);
                    ContentValues cv=new ContentValues();
                    String tableName=activity.getResources().getString(R.string.emer_contacts_tab_name);
                    String  inpCd=((EditText)findViewById(R.id.editTextAdmnCode)).getText().toString();
                    // Slashes are removed before the length check, so "12/345" becomes "12345" (5
                    // chars) and passes, while "ab/cd" becomes "abcd" (4) and is rejected.
                    inpCd=inpCd.replace("/","").trim();
                    if(inpCd.length()<5){// jesli złe dane
                        // A short code stops here before anything is written.
                        cDbHelper.close(); return;
                    }
                    cv.clear(); cv.put(activity.getString(R.string.emer_event_type_col_name),
                            activity.getString(R.string.emer_event_type_name_adminPass));
                    cv.put(activity.getString(R.string.emer_event_numb_col_name), inpCd);
                    SQLiteDatabase wDb=cDbHelper.getWritableDatabase();
                    // update changes only existing rows whose event type equals the admin-pass
                    // name; no row is inserted here.
                    wDb.update(tableName,cv,
                            activity.getString(R.string.emer_event_type_col_name)+" = ?",
                            new String[]{activity.getString(R.string.emer_event_type_name_adminPass)});
                    // The base name is only trimmed, not slash-stripped. If it is too short, the
                    // return below leaves the admin code row already updated.
                    inpCd=((EditText)findViewById(R.id.admPinBsName)).getText().toString().trim();
                    if(inpCd.length()<5){// jesli złe dane
                        cDbHelper.close(); return;
                    }
                    cv.clear(); cv.put(activity.getString(R.string.emer_event_type_col_name),
                            activity.getString(R.string.emer_event_type_name_bsName));
                    cv.put(activity.getString(R.string.emer_event_numb_col_name), inpCd);
                    wDb.update(tableName,cv,
                            activity.getString(R.string.emer_event_type_col_name)+" = ?",
                            new String[]{activity.getString(R.string.emer_event_type_name_bsName)});
                    cDbHelper.close();

                    SharedPreferences sharedPreferences
                            = getSharedPreferences("japf", MODE_PRIVATE);
                    SharedPreferences.Editor pref_editor = sharedPreferences.edit();
                    pref_editor.putInt("scs", 0);
                    // commit writes synchronously, so "scs" is 0 before the stop action reaches
                    // the service.
                    pref_editor.commit();

                    Intent serviceIntent = new Intent(activity, P2PBgService2.class);
                    serviceIntent.setAction("P2PBgSrvc2:stop");
                    // The stop request is delivered as a service intent with the "P2PBgSrvc2:stop"
                    // action, through startForegroundService.
                    ContextCompat.startForegroundService(activity,serviceIntent);
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK,returnIntent);
                    finish();
                }
            });

            // Without mail support, the internet button gets no click listener at all.
            if(!MailSender.isAvailable(activity)){
                findViewById(R.id.img_bt_internet).setEnabled(false);
            }
            else {
                findViewById(R.id.img_bt_internet).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup's callback gets a Message whose arg1 is the id of the chosen
                        // share button; a null message means no choice, and the dialog closes.
                        UiHelper.showSharePopup(activity, v, getString(R.string.menu_email_via), new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message vmsg) {
                                Intent intent = null;
                                int vi = -1,ivi=-1,contactType=-1;
                                if (vmsg == null) {
                                    finish();
                                    return false;
                                }
                                String UIN = ((EditText) findViewById(R.id.editTextAdmnCode)).getText().toString();
                                String DEVID = ((EditText) findViewById(R.id.admPinBsName)).getText().toString();

                                // Here the code length is checked on the raw text before slashes
                                // are stripped, and the base name only needs to be non-empty. This
                                // is looser than the eye handler.
                                if (UIN == null || UIN.length() < 5 ||
                                        DEVID == null || DEVID.isEmpty()) { finish();return false; }
                                UIN = UIN.replace("/", "").trim();
                                DEVID = DEVID.trim();
                                // A fresh buffer per choice, so a later pick replaces the earlier
                                // message text.
                                mailBody = new StringBuffer();
                                mailBody.append(Uri.parse(getString(R.string.pers_uin_txt) + ":  " +UIN+"\n"
                                + getString(R.string.about_im) + "  " + DEVID + "\n\n"
                                        + activity.getString(R.string.help_txt_mail)));
                                if (vmsg != null) {
                                    vi = vmsg.arg1;
                                    // Maps the share button to the transport id echoed back as
                                    // "svi" and to the contact type "ct": 1 for internet sending,
                                    // 2 for the native mailer.
                                    switch (vi) {
                                        case R.id.btnShareEmail:
                                            ivi = R.id.img_bt_internet;
                                            intent = new Intent(activity, PhoneContactsListAct_v2.class);
                                            contactType= 1;
                                            break;
                                        case R.id.btnShareNative:
                                            ivi = R.id.img_bt_mailer;
                                            intent = new Intent(activity,PhoneContactsListAct_v2.class);
                                            contactType= 2;
                                            break;
                                     // An unrecognised button id returns without starting the
                                     // picker.
                                     default: return false;
                                    }
                                    intent.putExtra("ct",contactType);
                                    intent.putExtra("svi", ivi);
                                    startActivityForResult(intent, requestCode);
                                }
                                return false;
                            }
                        });
                    }
                });
                }

        }
        else if(getIntent().getIntExtra("md",-1)==viewMode){
            findViewById(R.id.img_eye).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        ((EditText) findViewById(R.id.editTextAdmnCode)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {    }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable uin) {
                String deviceName=((EditText)findViewById(R.id.admPinBsName)).getText().toString();
                if(deviceName==null) deviceName="";
                if( uin.toString().replace("/","").trim().length()>4 && deviceName.length()>4 ){
                    findViewById(R.id.img_bt_internet).setEnabled(true);
                    findViewById(R.id.img_eye).setEnabled(true);
                    ((ImageButton)findViewById(R.id.img_eye)).setImageResource(
                            UiHelper.getThemeResourceId(activity,R.attr.iconEYE_2));
                }
                else{
                    findViewById(R.id.img_bt_internet).setEnabled(false);
                    findViewById(R.id.img_eye).setEnabled(false);
                    ((ImageButton)findViewById(R.id.img_eye)).setImageResource(
                            R.drawable.ic_eye_gray_24dp );
                }
            }});
        ((EditText) findViewById(R.id.admPinBsName)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {    }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable dvid) {
                String adminCode=((EditText)findViewById(R.id.editTextAdmnCode)).getText().toString();
                if(adminCode==null) adminCode="";
                if( dvid.toString().trim().length()>4 && adminCode.length()>4 ) {
                    findViewById(R.id.img_bt_internet).setEnabled(true);
                    findViewById(R.id.img_eye).setEnabled(true);
                    ((ImageButton)findViewById(R.id.img_eye)).setImageResource(
                            UiHelper.getThemeResourceId(activity,R.attr.iconEYE_2));
                } else {
                    findViewById(R.id.img_bt_internet).setEnabled(false);
                    findViewById(R.id.img_eye).setEnabled(false);
                    ((ImageButton)findViewById(R.id.img_eye)).setImageResource(
                            R.drawable.ic_eye_gray_24dp );
                }
            }});
    }
    /**
     * onDestroy, onKeyDown, onPause and onResume only delegate to the superclass.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return  super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onStart() {
        super.onStart();

        if(getIntent().getIntExtra("md",-1)==setupMode) // jeśli setup
        {
            // Prefs is initialised before the reads below. The keys are the trimmed event-type
            // names used as row markers in the table.
            Prefs.init(activity);
            String codeStr=Prefs.get(getApplicationContext(),activity.getString(R.string.emer_event_type_name_adminPass).trim());
            String bsName= Prefs.get(getApplicationContext(),activity.getString(R.string.emer_event_type_name_bsName).trim());
            // A stored code of four or fewer characters is shown as an empty field.
            if(codeStr.length()>4){
                ((EditText)findViewById(R.id.editTextAdmnCode)).setText(codeStr);
            }
            else{ ((EditText)findViewById(R.id.editTextAdmnCode)).setText("");
            }

            // These setText calls fire the text watchers registered in onCreate, so button states
            // are set once by them and then again by the check below.
            if(bsName==null || bsName.isEmpty()){
                ((EditText)findViewById(R.id.admPinBsName)).setText("");
            }
            else ((EditText)findViewById(R.id.admPinBsName)).setText(bsName);
            ((TextView)findViewById(R.id.txtUIN))  .setText(codeStr+"/"+deviceCode);
            // This final check looks only at the code field, so it can enable the buttons while
            // the base name is still short, overriding what the watchers decided.
            if(((EditText)findViewById(R.id.editTextAdmnCode)).getText().toString().trim().length()>4){
                findViewById(R.id.img_bt_internet).setEnabled(true);
                findViewById(R.id.img_eye).setEnabled(true);
                ((ImageButton)findViewById(R.id.img_eye)).setImageResource(
                        UiHelper.getThemeResourceId(activity,R.attr.iconEYE_2));
            }
            else{
                findViewById(R.id.img_bt_internet).setEnabled(false);
                findViewById(R.id.img_eye).setEnabled(false);
                ((ImageButton)findViewById(R.id.img_eye)).setImageResource(
                        R.drawable.ic_eye_gray_24dp );
            }
        }
        else if(getIntent().getIntExtra("md",-1)==viewMode){
        }
    }
}

/*
 * Robolectric tests for flows that lead out of the main screen: sharing a saved point by e-mail
 * through the contact picker, the purchase screen and ads, the store link and leaving, and
 * UiHelper's dialogs, popup, restart and theme setters. ScreensTest supplies main(), row() and
 * texts(), and idle() advances the main looper so delayed posts run. Static state that a test
 * changes, such as the default locale and PurchaseStatus, is restored within that test.
 */
package gmin.app.personalradar.free;

import static gmin.app.personalradar.free.ScreensTest.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import app.widget.ContactDbHelper;
import app.widget.PurchaseStatus;
import app.widget.UiHelper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Sharing a point, purchase screen, store and back, UiHelper's dialogs and themes. */
@RunWith(RobolectricTestRunner.class)
public class ScreenFlowsTest {
  final Application APP = RuntimeEnvironment.getApplication();

  /**
   * Runs every main-looper task due within ms; 0 runs only the tasks due now.
   */
  static void idle(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  /**
   * Writes a POINTS row by literal column names; the share test uses -1,-1 for a point without a
   * position.
   */
  void point(ContactDbHelper db, String name, double lat, double lon, String link) {
    ContentValues v = new ContentValues();
    v.put("name", name);
    v.put("lat", lat);
    v.put("lon", lon);
    v.put("link", link);
    db.getWritableDatabase().insert(ContactDbHelper.POINTS, null, v);
  }

  /** Share button of point row i, then e-mail in the popup. */
  void share(ScanListAct main, int i) {
    ((ViewGroup) ScreensTest.row(main, R.id.poi_list, i)).getChildAt(0).performClick();
    // The row's first child is its share button, and the popup it opens is the latest one on the
    // application.
    PopupWindow p = shadowOf(APP).getLatestPopupWindow();
    assertTrue(p.isShowing());
    p.getContentView().findViewById(R.id.btnShareEmail).performClick();
    idle(0);
  }

  @Test
  public void shareAPoint() throws Exception {
    ContactDbHelper db = new ContactDbHelper(APP);
    // One point with a position and a link, and one without a position.
    point(db, "Cafe", 52.520008, 13.404954, "https://ex.am/ple");
    point(db, "Nowhere", -1, -1, "");
    ComponentName mailer = new ComponentName("org.mail", "org.mail.Compose");
    IntentFilter f = new IntentFilter(Intent.ACTION_SENDTO);
    f.addCategory(Intent.CATEGORY_DEFAULT);
    f.addDataScheme("mailto");
    // Registers an activity that handles "mailto" SENDTO, so the mail intent has somewhere to
    // resolve.
    shadowOf(APP.getPackageManager()).addActivityIfNotPresent(mailer);
    shadowOf(APP.getPackageManager()).addIntentFilterForActivity(mailer, f);
    ScanListAct main = ScreensTest.main();
    Locale.setDefault(new Locale("fa")); // Persian digits and separator in the default locale
    share(main, 0);
    // Restored right after sharing; the checks below still expect ASCII digits with a dot, so the
    // text is built without the default locale's digits.
    Locale.setDefault(Locale.US);
    // Sharing first opens PhoneContactsListAct_v2 for a result with code 9093, carrying the chosen
    // button's id as "svi".
    IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
    assertEquals(9093, r.requestCode);
    assertEquals(PhoneContactsListAct_v2.class.getName(), r.intent.getComponent().getClassName());
    assertEquals(R.id.btnShareEmail, r.intent.getIntExtra("svi", 0));
    // Returns a picked address in "iss" with the same "svi"; the activity then sends ACTION_SENDTO
    // whose text holds both map links and the point's own link.
    shadowOf(main).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("iss", "a@b.c").putExtra("svi", R.id.btnShareEmail));
    Intent mail = shadowOf(main).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    String text = mail.getStringExtra(Intent.EXTRA_TEXT);
    assertTrue(text, text.contains(main.getString(R.string.google_maps_url) + "52.520008,13.404954"));
    assertTrue(text, text.contains(main.getString(R.string.osm_url) + "52.520008&mlon=13.404954"));
    assertTrue(text, text.contains("https://ex.am/ple"));
    share(main, 1); // no position
    assertNull(shadowOf(main).getNextStartedActivityForResult());
    // a main screen recreated while the picker was open has no share text and sends nothing
    ScanListAct recreated = ScreensTest.main();
    recreated.onActivityResult(9093, Activity.RESULT_OK, new Intent().putExtra("iss", "a@b.c").putExtra("svi", R.id.btnShareEmail));
    assertNull(shadowOf(recreated).getNextStartedActivityForResult());
  }

  @Test
  public void purchaseScreenAndAdsWhileUnpaid() {
    ScanListAct main = ScreensTest.main();
    assertEquals(View.VISIBLE, main.findViewById(R.id.ads_container).getVisibility());
    assertEquals(View.VISIBLE, main.findViewById(R.id.purchase_area).getVisibility());
    main.findViewById(R.id.btn_purchase).performClick();
    Intent i = shadowOf(main).getNextStartedActivity();
    assertEquals(PurchaseProdAct.class.getName(), i.getComponent().getClassName());
    PurchaseProdAct p = Robolectric.buildActivity(PurchaseProdAct.class, i).setup().get();
    assertFalse(PurchaseStatus.isPurchased(p));
    p.findViewById(R.id.btnPurchaseClose).performClick();
    assertTrue(p.isFinishing());
    PurchaseStatus.setPurchased(true);
    try {
      assertEquals(View.GONE, ScreensTest.main().findViewById(R.id.ads_container).getVisibility());
    } finally {
      // PurchaseStatus is static, so it is reset in finally even when the assertion fails.
      PurchaseStatus.setPurchased(false);
    }
  }

  @Test
  public void storeBackButtonAndBackKey() {
    ScanListAct main = ScreensTest.main();
    // The store button opens a "market:" view intent. The back button finishes with RESULT_OK,
    // while the back key is reported as handled and finishes with RESULT_CANCELED.
    main.findViewById(R.id.btn_store).performClick();
    Intent i = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, i.getAction());
    assertTrue(i.getDataString().startsWith("market:"));
    main.findViewById(R.id.btn_back).performClick();
    assertTrue(main.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
    ScanListAct other = ScreensTest.main();
    assertTrue(other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    assertTrue(other.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
  }

  /** Records the theme each setter applies. */
  public static class ThemeProbe extends Activity {
    /**
     * Last id passed to setTheme; check() clears it to 0, so a setter that skips setTheme makes
     * the next check fail.
     */
    int last;

    @Override
    public void setTheme(int id) {
      last = id;
      super.setTheme(id);
    }

    void check() {
      assertEquals("style", getResources().getResourceTypeName(last));
      last = 0;
    }
  }

  @Test
  public void uiHelperDialogsPopupRestartAndThemes() {
    ScanListAct a = ScreensTest.main();
    List<Integer> got = new ArrayList<>();
    // Records the arg1 of each callback message in order, so the sequence of results can be
    // compared.
    Handler.Callback cb = m -> got.add(m.arg1);
    UiHelper.showMessageDialog(a, "T", "D", cb);
    Dialog d = ShadowDialog.getLatestDialog();
    // texts() ends each view's text with a bar, so title and description join to "T|D|".
    assertEquals("T|D|", texts(d.findViewById(R.id.tvDlgMessageTitle)) + texts(d.findViewById(R.id.tvDlgMessageDescription)));
    d.findViewById(R.id.btDlgMessage_OK).performClick();
    idle(0);
    // OK on the message dialog yields two callbacks, with arg1 1 and then 0.
    assertEquals(Arrays.asList(1, 0), got);
    UiHelper.showRatingDialog(a, cb);
    ShadowDialog.getLatestDialog().findViewById(R.id.btLike_like).performClick();
    // Like opens a view intent whose data is a fixed string resource.
    assertEquals(a.getString(2131820873), shadowOf(a).getNextStartedActivity().getDataString());
    Dialog t = UiHelper.showTimedDialog(a, "cap");
    assertEquals("cap|", texts(t.findViewById(R.id.tvCaption)));
    // The timed dialog closes itself within 1300 ms and adds one callback with arg1 0.
    idle(1300);
    assertFalse(t.isShowing());
    assertEquals(Arrays.asList(1, 0, 0), got);
    UiHelper.showSharePopup(a, a.findViewById(R.id.btn_start), "S", cb);
    PopupWindow p = shadowOf(APP).getLatestPopupWindow();
    assertTrue(p.isShowing());
    assertEquals("S|", texts(p.getContentView().findViewById(R.id.tvPopupText)));
    // After 300 ms, the activity has finished and started the given intent.
    UiHelper.applyResultAndRestart(a, 4, new Intent(a, ScanListAct.class));
    idle(300);
    assertTrue(a.isFinishing());
    assertEquals(ScanListAct.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

    ThemeProbe probe = Robolectric.buildActivity(ThemeProbe.class).create().get();
    // Checks all seven theme indices, 0 to 6; every setter must apply a style resource for each
    // one.
    for (int i = 0; i < 7; i++) {
      APP.getSharedPreferences("athp", 0).edit().putInt("ati", i).commit();
      UiHelper.applyThemeFromPrefs(probe);
      probe.check();
      UiHelper.applyAccentTheme(probe);
      probe.check();
      UiHelper.setThemeById(probe, i);
      probe.check();
    }
    // Display mode 0 must also set a style, both when set directly and when applied again from
    // storage.
    UiHelper.setDisplayMode(probe, 0);
    probe.check();
    UiHelper.applyDisplayMode(probe);
    probe.check();
  }
}

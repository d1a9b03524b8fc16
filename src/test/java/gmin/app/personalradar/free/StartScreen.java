/*
 * Builds ScanListAct on a 360x640 dp xhdpi screen with location granted, prints the text of every
 * visible TextView, then draws the window into a bitmap and saves it as a PNG under target. It
 * asserts only that the PNG was written.
 */
package gmin.app.personalradar.free;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a first launch with location granted: ScanListAct through onCreate, onStart
 * and onResume. Prints the texts the screen shows and writes target/start.png. Not matched by
 * surefire's includes; the README runs it by hand.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {
  @Test
  public void start() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES);
    ScanListAct act = Robolectric.buildActivity(ScanListAct.class).setup().get();
    View decor = act.getWindow().getDecorView();
    print(decor);
    // setup() has already laid the decor out, so it has a real size; NATIVE graphics mode makes
    // draw() produce real pixels.
    Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bmp));
    // The path is relative to the working directory, and the target folder must exist or
    // FileOutputStream throws.
    File out = new File("target/start.png");
    try (FileOutputStream os = new FileOutputStream(out)) {
      assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, os));
    }
    System.out.println("wrote " + out.getAbsolutePath());
  }

  private void print(View v) {
    // A view that is not VISIBLE is skipped along with all its children, unlike ScreensTest.texts,
    // which ignores visibility.
    if (v.getVisibility() != View.VISIBLE) {
      return;
    }
    if (v instanceof TextView) {
      System.out.println(v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        print(((ViewGroup) v).getChildAt(i));
      }
    }
  }
}

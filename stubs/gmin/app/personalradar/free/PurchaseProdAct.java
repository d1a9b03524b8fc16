package gmin.app.personalradar.free;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import app.widget.UiHelper;

/**
 * Stand-in for the purchase screen (no store here): it says that the store is not available and
 * that nothing is bought, and closes.
 */
public class PurchaseProdAct extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UiHelper.applyThemeFromPrefs(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_purchase);
		findViewById(R.id.btnPurchaseClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

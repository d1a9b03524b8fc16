/*
 * Fills the lock-screen alert's text from its launch intent: the peer's name, or the device name
 * when no name came, put into either the arrived or the left message.
 */
package gmin.app.personalradar.free;

import android.os.Bundle;
import android.widget.TextView;

import gmin.app.personalradar.free.lcscr.ActLockScreenNotyfication2;

/**
 * The alert shown over the lock screen when a watched peer arrives ("ir" 1) or leaves ("ir" -1);
 * "pn" is the peer's name, "di" its device name. Closing it cancels the beep ("BCL" on stop).
 */
public class P2PMatchAlertAct extends ActLockScreenNotyfication2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String name = getIntent().getStringExtra("pn");
		if (name == null) {
			name = getIntent().getStringExtra("di");
		}
		// Any "ir" other than -1 shows the arrived text, including a missing extra, which defaults
		// to 1.
		int text = getIntent().getIntExtra("ir", 1) == -1 ? R.string.scan_left : R.string.scan_arrived;
		((TextView) findViewById(R.id.tvAlertText)).setText(getString(text, name));
	}
}

/*
 * The sound button opens the ringtone picker with the stored uri preselected, and onActivityResult
 * stores the picked uri and refreshes its label. The volume bar is capped at the music stream's
 * maximum and writes each change straight to Prefs, so there is no save step, and the close button
 * only finishes.
 */
package gmin.app.personalradar.free;

import app.widget.Prefs;
import app.widget.UiHelper;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Alert sound and volume: the sound is chosen with the system ringtone picker and its uri stored
 * under prefkey_global_event_sound, the volume (0 to the music stream's maximum) under
 * prefkey_global_event_sound_volume. ServiceScanBeep plays the alert with both.
 */
public class ConfigAct extends Activity {
	/**
	 * Request code that onActivityResult checks to recognise the picker's result.
	 */
	private static final int requestSound = 9301;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UiHelper.applyThemeFromPrefs(this);
		// Must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_config);
		showSound();
		findViewById(R.id.btnConfigSound).setOnClickListener(v -> {
			Intent i = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			i.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
			// Leaves out the silent entry, so the picker offers only real sounds.
			i.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
			String current = Prefs.get(this, getString(R.string.prefkey_global_event_sound));
			// A missing or empty stored value is not passed on, so the picker opens with nothing
			// selected.
			if (current != null && !current.isEmpty()) {
				i.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(current));
			}
			startActivityForResult(i, requestSound);
		});
		findViewById(R.id.btnConfigClose).setOnClickListener(v -> finish());

		int max = ((AudioManager) getSystemService(AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int volume = 0;
		// A missing or non-numeric value leaves the volume at 0.
		try {
			volume = Integer.parseInt(Prefs.get(this, getString(R.string.prefkey_global_event_sound_volume)));
		} catch (Exception e) {
		}
		SeekBar bar = findViewById(R.id.sbConfigVolume);
		bar.setMax(max);
		// A stored volume above this device's maximum shows at the maximum, for example 20 with a
		// maximum of 15 shows 15. The listener is attached afterwards, so this does not write
		// back.
		bar.setProgress(Math.min(volume, max));
		showVolume(bar.getProgress(), max);
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Called for every step of the bar, and each step writes the settings row.
				Prefs.put(ConfigAct.this, getString(R.string.prefkey_global_event_sound_volume), String.valueOf(progress));
				showVolume(progress, max);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	private void showSound() {
		((TextView) findViewById(R.id.tvConfigSound)).setText("Sound: " + Prefs.get(this, getString(R.string.prefkey_global_event_sound)));
	}

	private void showVolume(int volume, int max) {
		((TextView) findViewById(R.id.tvConfigVolume)).setText("Volume: " + volume + " / " + max);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code, a cancel or a missing intent leaves the stored sound unchanged.
		if (requestCode != requestSound || resultCode != RESULT_OK || data == null) {
			return;
		}
		Uri picked = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
		if (picked != null) {
			Prefs.put(this, getString(R.string.prefkey_global_event_sound), picked.toString());
			showSound();
		}
	}
}

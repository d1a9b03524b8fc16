/*
 * Static helpers for theming, system bars, dialogs and popups. Theme state lives in the "athp"
 * preference store: "ati" holds an accent index from 0 to 6 and "mati" holds a display mode of 0
 * or 1. The setTheme-based helpers must run before an activity inflates its views.
 * applyResultAndRestart and cycleTheme therefore persist the new choice, cover the screen with a
 * loader view, and relaunch the activity after 300 ms so the new theme is applied from the start.
 * The dialog helpers report outcomes to a Handler.Callback through Message.arg1.
 */
package app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import gmin.app.personalradar.free.R;
import ui.CustomDialog;
import ui.PopupHelper;

public abstract class UiHelper {

	/**
	 * Acts only when the dialog has the platform title view. It passes a null context, which
	 * setTextStyle never reads.
	 */
	public static void applyTitleStyle(Dialog dialog) {
		if (dialog.findViewById(android.R.id.title) == null) {
			return;
		}
		setTextStyle(null, (TextView) dialog.findViewById(android.R.id.title),
				2131887341);
	}

	/**
	 * The context argument is ignored. TextView.setTextAppearance(int) exists only from API 23.
	 */
	public static void setTextStyle(final Context context, TextView tv,
			final int style) {
		tv.setTextAppearance(style);
	}

	/**
	 * A BitmapDrawable hands back its own bitmap, not a copy. Any other drawable is painted into a
	 * new ARGB_8888 bitmap at its intrinsic size. A drawable with no intrinsic size reports -1,
	 * and Bitmap.createBitmap throws for sizes of zero or less.
	 */
	public static Bitmap drawableToBitmap(final Context context, final int did) {
		Drawable drawable = context.getResources().getDrawable(did);

		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}

		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();

		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);

		if (bitmap != null) {
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		return bitmap;
	}

	/**
	 * Returns false on every path. Any resultCode other than RESULT_OK is stored as the selected
	 * theme under the activity-package store. The display mode changes only when the value crosses
	 * the boundary at 3. The activity is then restarted with the given intent.
	 */
	public static boolean applyResultAndRestart(final Activity activity,
			final int resultCode, final Intent intent) {

		final SharedPreferences myPrefs = activity.getSharedPreferences(
				activity.getPackageName(), Context.MODE_PRIVATE);
		// The previous value is read before it is overwritten, so the boundary test compares old
		// against new. It defaults to -1 when nothing has been stored yet.
		final int InitialSelectedTheme = myPrefs.getInt(
				activity.getString(2131820654),
				-1);

		// RESULT_OK returns at once, with nothing stored and no restart.
		if (resultCode == Activity.RESULT_OK) {
			return false;
		}

		SharedPreferences.Editor editor = myPrefs.edit();
		editor.putInt(
				activity.getString(2131820654),
				resultCode);
		// commit writes synchronously, so the value is stored before the delayed restart reads it.
		editor.commit();

		// Example: a stored 1 and a result of 4 cross the boundary, so display mode becomes 0. A
		// stored 4 and a result of 2 give mode 1. A stored 0 and a result of 2 leave the mode
		// alone. An unset stored value of -1 counts as below 3.
		if ((InitialSelectedTheme < 3 && resultCode >= 3)
				|| (InitialSelectedTheme >= 3 && resultCode < 3)) {

			if (resultCode < 3) {
				setDisplayMode(activity, 1);
			} else {
				setDisplayMode(activity, 0);
			}
		}

		// The cover is shown and the spinner hidden for the 300 ms before the restart, so the old
		// screen is hidden during the switch.
		if (activity.findViewById(R.id.aaLoaderCover) != null) {
			activity.findViewById(R.id.aaLoaderCover).setVisibility(View.VISIBLE);
		}

		if (activity.findViewById(R.id.id_pb_main_common_loading) != null) {
			activity.findViewById(R.id.id_pb_main_common_loading).setVisibility(View.GONE);
		}

		// new Handler() binds to the calling thread's looper, so this must be called on a looper
		// thread such as the main thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// The result is set before finish so that the calling activity receives RESULT_OK.
				activity.setResult(Activity.RESULT_OK);				
				activity.finish();
				activity.startActivity(intent);
				activity.overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		}, 300);

		return false;
	}

	/**
	 * Returns 1 when "mati" is unset. It returns -1 only if reading the preferences throws.
	 */
	public static int getDisplayMode(Context context) {
		int ret = -1;
		try {
			final SharedPreferences myPrefs = context.getSharedPreferences(
					"athp", Context.MODE_PRIVATE);
			ret = myPrefs.getInt("mati", 1);
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Returns 0 when "ati" is unset, whereas applyThemeFromPrefs seeds an unset value as 4. It
	 * returns -1 only on an exception.
	 */
	public static int getThemeIndex(Context context) {
		int ret = -1;
		try {
			final SharedPreferences myPrefs = context.getSharedPreferences(
					"athp", Context.MODE_PRIVATE);
			ret = myPrefs.getInt("ati", 0);
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Resolves a theme attribute to the resource it references. Returns 0 when the attribute is
	 * not a reference or resolution fails. recycle hands the TypedArray back to the framework.
	 */
	public static int getThemeResourceId(Context context,
			final int attributeResourceId) {
		int ret = 0;
		try {
			TypedArray a = context.getTheme().obtainStyledAttributes(
					new int[] { attributeResourceId });
			ret = a.getResourceId(0, 0);
			a.recycle();
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Returns 0, a fully transparent colour, on failure. The inner try lets recycle still run if
	 * getColor throws.
	 */
	public static int getThemeColor(Context context,
			final int attributeResourceId) {
		int ret = 0;
		try {
			TypedArray a = context.getTheme().obtainStyledAttributes(
					new int[] { attributeResourceId });
			try {
				ret = a.getColor(0, 0);
			} catch (Exception e) {
			}
			a.recycle();
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * context must be an Activity, or the cast throws. The keyboard is hidden only when a text
	 * field has focus. The window token comes from the passed view, not from the focused one.
	 */
	public static void hideKeyboard(final Context context, View view) {
		if (((Activity) context).getCurrentFocus() != null
				&& (((Activity) context).getCurrentFocus() instanceof EditText || ((Activity) context)
						.getCurrentFocus() instanceof AutoCompleteTextView)) {
			InputMethodManager imm = (InputMethodManager) context
					.getApplicationContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			view.clearFocus();
		}
	}

	/**
	 * Turns system-bar insets into margins on the view, so its content sits clear of the bars. The
	 * view's layout params must be MarginLayoutParams, or the cast throws. Returning CONSUMED
	 * stops the insets from reaching child views.
	 */
	private static WindowInsetsCompat applyWindowInsets(View view,
			WindowInsetsCompat insets) {
		Insets insetsCompat = insets
				.getInsets(WindowInsetsCompat.Type.systemBars());
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		mlp.topMargin = insetsCompat.top;
		mlp.leftMargin = insetsCompat.left;
		mlp.bottomMargin = insetsCompat.bottom;
		mlp.rightMargin = insetsCompat.right;
		view.setLayoutParams(mlp);
		return WindowInsetsCompat.CONSUMED;
	}

	/**
	 * Maps the accent index, 0 when unset, to one style. An index outside 0 to 6 returns without
	 * touching the theme. Exceptions are swallowed, so a failure also leaves the theme unchanged.
	 */
	public static void applyAccentTheme(Activity activity) {
		try {
			final SharedPreferences myPrefs = activity.getSharedPreferences(
					"athp", Context.MODE_PRIVATE);
			final int theme = myPrefs.getInt("ati", 0);

			int themeToApply = 0;

			switch (theme) {
			case 0:
				themeToApply = 2131886377;
				break;
			case 1:
				themeToApply = 2131886379;
				break;
			case 2:
				themeToApply = 2131886385;
				break;
			case 3:
				themeToApply = 2131886383;
				break;
			case 4:
				themeToApply = 2131886391;
				break;
			case 5:
				themeToApply = 2131886388;
				break;
			case 6:
				themeToApply = 2131886390;
				break;
			default:
				return;
			}

			activity.setTheme(themeToApply);

		} catch (Exception e) {

		}
	}

	/**
	 * Below API 35, edge-to-edge is enabled with both bars tinted by the same theme colour
	 * attribute. On API 35 and above, only the inset listener is installed. topParentViewId must
	 * resolve in the activity's current layout.
	 */
	public static void setupEdgeToEdge(ComponentActivity activity,
			int topParentViewId) {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			SystemBarStyle statusBarStyle;
			SystemBarStyle navigationBarStyle;
			// Accent indices 4 to 6 take SystemBarStyle.light with Color.BLACK. Indices 0 to 3 use
			// dark.
			if (getThemeIndex(activity) > 3) {
				statusBarStyle = SystemBarStyle
						.light(getThemeColor(activity, 2130968591),
								Color.BLACK);
				navigationBarStyle = SystemBarStyle
						.light(getThemeColor(activity, 2130968591),
								Color.BLACK);
			} else {
				statusBarStyle = SystemBarStyle.dark(getThemeColor(activity,
						2130968591));
				navigationBarStyle = SystemBarStyle.dark(getThemeColor(activity,
						2130968591));
			}

			EdgeToEdge.enable(
					activity, statusBarStyle, navigationBarStyle);
		}

		ViewCompat
				.setOnApplyWindowInsetsListener(activity.findViewById(topParentViewId), (v, insets) -> {
					return applyWindowInsets(v, insets);
				});
	}

	/**
	 * Uses the same light or dark split as setupEdgeToEdge but with transparent bars. It installs
	 * no inset listener, so any listener set earlier stays in place.
	 */
	public static void resetSystemBarStyle(ComponentActivity activity,
			int topParentViewId) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			SystemBarStyle statusBarStyle;
			SystemBarStyle navigationBarStyle;
			if (getThemeIndex(activity) > 3) {
				statusBarStyle = SystemBarStyle.light(Color.TRANSPARENT,
						Color.BLACK);
				navigationBarStyle = SystemBarStyle.light(Color.TRANSPARENT,
						Color.BLACK);
			} else {
				statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT);
				navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT);
			}

			EdgeToEdge.enable(
					activity, statusBarStyle, navigationBarStyle);
		}
	}

	/**
	 * Any stored mode other than 0 or 1, including the unset -1, is repaired to 1 and written
	 * back. Mode 1 and mode 0 each select their own style.
	 */
	public static void applyDisplayMode(Activity activity) {
		try {
			final SharedPreferences myPrefs = activity.getSharedPreferences(
					"athp", Context.MODE_PRIVATE);
			int mode = myPrefs.getInt("mati", -1);
			if (mode != 0 && mode != 1) {
				mode = 1;
				SharedPreferences.Editor editor = myPrefs.edit();
				editor.putInt("mati", mode);
				editor.commit();
			}
			final int themeToApply = mode != 0 ? 2131886393
					: 2131886392;
			activity.setTheme(themeToApply);
		} catch (Exception e) {

		}
	}

	/**
	 * Stores displayMode as given, but applies the mode-1 style for any nonzero value. For
	 * example, 2 is stored, styled as mode 1, and later rewritten to 1 by applyDisplayMode.
	 */
	public static void setDisplayMode(Activity activity, final int displayMode) {
		try {
			final SharedPreferences myPrefs = activity.getSharedPreferences(
					"athp", Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = myPrefs.edit();
			editor.putInt("mati", displayMode);
			editor.commit();

			int themeToApply = displayMode != 0 ? 2131886393
					: 2131886392;
			activity.setTheme(themeToApply);

		} catch (Exception e) {

		}
	}

	/**
	 * When "ati" is unset, it seeds the accent to 4 in both "ati" and "lhsti" before mapping. This
	 * style set differs from the one in applyAccentTheme. An index outside 0 to 6 returns without
	 * calling setTheme.
	 */
	public static void applyThemeFromPrefs(Activity activity) {
		try {
			final SharedPreferences myPrefs = activity.getSharedPreferences(
					"athp", Context.MODE_PRIVATE);
			final int selectedTheme = myPrefs.getInt("ati", -1);
			int theme = selectedTheme;
			if (selectedTheme == -1) {
				theme = 4;
				SharedPreferences.Editor editor = myPrefs.edit();
				editor.putInt("ati", theme);
				editor.putInt("lhsti", theme);
				editor.commit();
			}

			int themeToApply = 0;
			switch (theme) {
			case 0:
				themeToApply = 2131886376;
				break;
			case 1:
				themeToApply = 2131886378;
				break;
			case 2:
				themeToApply = 2131886384;
				break;
			case 3:
				themeToApply = 2131886382;
				break;
			case 4:
				themeToApply = 2131886386;
				break;
			case 5:
				themeToApply = 2131886387;
				break;
			case 6:
				themeToApply = 2131886389;
				break;
			default:
				return;
			}
			activity.setTheme(themeToApply);
		} catch (Exception e) {

		}
	}

	/**
	 * Uses the caller's index rather than the stored one. An index outside 0 to 6 returns before
	 * setTheme.
	 */
	public static void setThemeById(Activity activity, final int themeId) {

		int themeToApply = 0;

		switch (themeId) {
		case 0:
			themeToApply = 2131886654;
			break;
		case 1:
			themeToApply = 2131886656;
			break;
		case 2:
			themeToApply = 2131886662;
			break;
		case 3:
			themeToApply = 2131886660;
			break;
		case 4:
			themeToApply = 2131886664;
			break;
		case 5:
			themeToApply = 2131886665;
			break;
		case 6:
			themeToApply = 2131886667;
			break;
		default:
			return;
		}

		try {
			activity.setTheme(themeToApply);
		} catch (Exception e) {

		}

	}

	/**
	 * Labels the button with the string for the stored accent, 0 when unset. An index outside 0 to
	 * 6 leaves the existing text.
	 */
	public static void setButtonLabel(Activity activity, Button btnLabel) {

		try {
			final SharedPreferences myPrefs = activity.getSharedPreferences(
					"athp", Context.MODE_PRIVATE);
			final int theme = myPrefs.getInt("ati", 0);
			String accentLabel = "";

			switch (theme) {
			case 0:
				accentLabel = activity.getString(2131821671);				
				break;
			case 1:
				accentLabel = activity.getString(2131821672);
				break;
			case 2:
				accentLabel = activity.getString(2131821673);
				break;
			case 3:
				accentLabel = activity.getString(2131821674);
				break;
			case 4:
				accentLabel = activity.getString(2131821675);
				break;
			case 5:
				 accentLabel = activity.getString(2131821676);
				break;
			case 6:
				accentLabel = activity.getString(2131821677);
				break;

			default:
				return;
			}

			btnLabel.setText(accentLabel);
		} catch (Exception e) {

		}
	}

	/**
	 * The share button is always hidden. The title and description views are hidden when their
	 * text is null or empty. An OK tap sends arg1 = 1, and the dismiss that follows sends arg1 =
	 * 0, so the callback sees 1 and then 0. A cancel by back key or outside tap sends only 0.
	 */
	public static void showMessageDialog(final Context context,
			final String title, final String description,
			final Handler.Callback okClickCallback) {

		final Dialog dialog1 = new CustomDialog(context,
				2131887397);
		dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog1.setContentView(2131493062);

		dialog1.findViewById(R.id.btnDlgShare).setVisibility(View.GONE);
		dialog1.setCancelable(true);

		if (title == null || title.isEmpty()) {
			dialog1.findViewById(R.id.tvDlgMessageTitle).setVisibility(
					View.GONE);
		} else {
			TextView tv = dialog1.findViewById(R.id.tvDlgMessageTitle);
			tv.setText(title);
		}

		if (description == null || description.isEmpty()) {
			dialog1.findViewById(R.id.tvDlgMessageDescription).setVisibility(
					View.GONE);

		} else {
			TextView tv = dialog1.findViewById(R.id.tvDlgMessageDescription);
			tv.setText(description);

			dialog1.findViewById(R.id.tvDlgMessageDescription).setVisibility(
					View.VISIBLE);
		}

		dialog1.findViewById(R.id.btDlgMessage_OK).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (okClickCallback != null) {
							// The Handler binds to the current looper, so the callback runs after
							// onClick returns, not inside it.
							Handler h = new Handler(okClickCallback);
							Message m = new Message();
							m.arg1 = 1;
							h.sendMessage(m);
						}
						dialog1.dismiss();
					}
				});

		dialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (okClickCallback != null) {
					Handler h = new Handler(okClickCallback);
					Message m = new Message();
					m.arg1 = 0;
					h.sendMessage(m);
				}
			}
		});

		dialog1.show();
	}

	/**
	 * Uses the same protocol as showMessageDialog: OK yields 1 then 0, and a plain dismiss yields
	 * 0. The like button opens the address from a string resource in a new task. It then
	 * dismisses, which sends only 0.
	 */
	public static void showRatingDialog(final Activity activity,
			final Handler.Callback onRateClickListener) {

		final Dialog dialog1 = new CustomDialog(activity,
				2131887397);
		dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog1.setContentView(2131492941);

		dialog1.setCancelable(true);

		dialog1.findViewById(R.id.btDlgMessage_OK).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onRateClickListener != null) {
							Handler h = new Handler(onRateClickListener);
							Message m = new Message();
							m.arg1 = 1;
							h.sendMessage(m);
						}
						dialog1.dismiss();
					}
				});

		dialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (onRateClickListener != null) {
					Handler h = new Handler(onRateClickListener);
					Message m = new Message();
					m.arg1 = 0;
					h.sendMessage(m);
				}
			}
		});


		dialog1.findViewById(R.id.btLike_like).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intentWebApp = new Intent(Intent.ACTION_VIEW,
								Uri.parse(activity.getString(2131820873)));
						intentWebApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intentWebApp.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						activity.startActivity(intentWebApp);

						dialog1.dismiss();
					}
				});

		dialog1.show();
	}

	/**
	 * strShareBody must not be null, or isEmpty throws. Each button dismisses the popup first and
	 * then sends its own view id in arg1. This lets the callback tell the email path from the
	 * native share path.
	 */
	public static void showSharePopup(final Activity activity,
			final View anchor, final String strShareBody,
			final Handler.Callback shareClickCallback) {

		PopupHelper pop = new PopupHelper();		
		pop.inflate(activity, 2131492938);
		final View layout = pop.getContentView();
		final PopupWindow popupWindow = pop.getPopupWindow();

		pop.setText(strShareBody.isEmpty() ? "" : strShareBody);

		layout.findViewById(R.id.btnShareEmail).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						Handler h = new Handler(shareClickCallback);
						Message m = new Message();
						m.arg1 = v.getId();
						h.sendMessage(m);
					}
				});
		layout.findViewById(R.id.btnShareNative).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						Handler h = new Handler(shareClickCallback);
						Message m = new Message();
						m.arg1 = v.getId();
						h.sendMessage(m);
					}
				});

		// The stored accent index is passed along to the popup helper.
		pop.show(activity, anchor, UiHelper.getThemeIndex(activity));
	}

	/**
	 * The user cannot cancel the dialog. It cancels itself after 1200 ms if still showing. The
	 * dialog is returned so the caller can close it sooner.
	 */
	public static Dialog showTimedDialog(final Context context,
			String strCaption) {

		final Dialog dialog1 = new CustomDialog(context,
				2131887397);

		dialog1.setContentView(2131493057);

		// findViewById returns null when the layout has no platform title view. The resulting
		// exception is swallowed.
		try {
			dialog1.findViewById(android.R.id.title).setVisibility(View.GONE);
		} catch (Exception e) {

		}
		UiHelper.applyTitleStyle(dialog1);
		dialog1.setCancelable(false);

		((TextView) dialog1.findViewById(R.id.tvCaption)).setText(strCaption);

		dialog1.show();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The isShowing check skips cancel when the caller has already closed the dialog.
				if (dialog1 != null && dialog1.isShowing()) {
					try {
						dialog1.cancel();
					} catch (Exception e) {
					}
				}
			}
		}, 1200);

		return dialog1;
	}

	/**
	 * Advances the accent by one and wraps after 6: for example, 2 becomes 3 and 6 becomes 0. An
	 * unset value counts as 0, so the first call stores 1. Both "ati" and "lhsti" receive the new
	 * index. After 300 ms, the same activity class restarts with a fresh intent, so extras from
	 * the original intent are not carried over.
	 */
	public static void cycleTheme(final Activity activity) {
		try {
			final SharedPreferences myPrefs = activity.getSharedPreferences(
					"athp", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = myPrefs.edit();
			int theme = myPrefs.getInt("ati", 0);
			theme += 1;
			if (theme > 6)
				theme = 0;
			editor.putInt("ati", theme);
			editor.putInt("lhsti", theme);
			editor.commit();

		} catch (Exception e) {

		}

		if (activity.findViewById(R.id.aaLoaderCover) != null) {
			activity.findViewById(R.id.aaLoaderCover).setVisibility(View.VISIBLE);
		}

		if (activity.findViewById(R.id.id_pb_main_common_loading) != null) {
			activity.findViewById(R.id.id_pb_main_common_loading).setVisibility(View.GONE);
		}

		new Handler().postDelayed(new Runnable() {
			public void run() {
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
				activity.startActivity(new Intent(activity, activity.getClass()));
				activity.overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		}, 300);
	}
}

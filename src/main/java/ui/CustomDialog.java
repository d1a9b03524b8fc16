/*
 * A Dialog subclass that only passes the context and theme resource on to Dialog's constructor.
 */
package ui;

import android.app.Dialog;
import android.content.Context;

/**
 * The app's dialog, shown in the given dialog theme.
 */
public class CustomDialog extends Dialog {
	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}
}

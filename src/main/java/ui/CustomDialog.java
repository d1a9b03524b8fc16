package ui;

import android.app.Dialog;
import android.content.Context;

public class CustomDialog extends Dialog {
	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}
}

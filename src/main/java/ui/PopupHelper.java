package ui;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

public class PopupHelper {
	public void inflate(Activity a, int layout) {
	}

	public View getContentView() {
		return null;
	}

	public PopupWindow getPopupWindow() {
		return null;
	}

	public void setText(String s) {
	}

	public void show(Activity a, View anchor, int themeIndex) {
	}
}

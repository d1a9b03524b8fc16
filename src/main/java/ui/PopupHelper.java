/*
 * Holds one content view and its PopupWindow. inflate() must run first, because the getters,
 * setText and show all use the fields it sets, and each later call replaces both fields.
 */
package ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import gmin.app.personalradar.free.R;

/**
 * A focusable popup window around an inflated layout whose text view R.id.tvPopupText takes the
 * popup's text.
 */
public class PopupHelper {
	private View contentView;
	private PopupWindow popupWindow;

	public void inflate(Activity a, int layout) {
		// The layout is inflated with no parent, so the window's WRAP_CONTENT sizing applies. The
		// final true makes the popup focusable, so it receives key input.
		contentView = LayoutInflater.from(a).inflate(layout, null);
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}

	public View getContentView() {
		return contentView;
	}

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	public void setText(String s) {
		((TextView) contentView.findViewById(R.id.tvPopupText)).setText(s);
	}

	/**
	 * Shows the popup below the anchor, on a light background for accents 4 to 6 and a dark one
	 * for the others, as UiHelper splits the system bars.
	 */
	public void show(Activity a, View anchor, int themeIndex) {
		// For example, themeIndex 5 gets the light background and dark text, while 3 or below gets
		// the dark background and light text.
		contentView.setBackgroundColor(themeIndex > 3 ? 0xFFFFFFFF : 0xFF263238);
		((TextView) contentView.findViewById(R.id.tvPopupText)).setTextColor(themeIndex > 3 ? 0xFF212121 : 0xFFEEEEEE);
		popupWindow.showAsDropDown(anchor);
	}
}

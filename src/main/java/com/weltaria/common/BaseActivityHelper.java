/*
 * Keeps an activity's title-bar views and hides the soft keyboard when a page is left.
 */
package com.weltaria.common;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/** 页面标题栏 */
public class BaseActivityHelper {

	public TextView title_view;
	public TextView right_text;
	public View right_layout;

	public BaseActivityHelper(Activity activity) {
		// findViewById gives null when the layout lacks an id, so any of these fields may be null.
		title_view = activity.findViewById(R.id.title_view);
		right_text = activity.findViewById(R.id.right_text);
		right_layout = activity.findViewById(R.id.right_layout);
	}

	/** 离开页面时收起软键盘 */
	public static void onPause(Activity activity) {
		View focus = activity.getCurrentFocus();
		// Without a focused view there is no window token to hide the keyboard from.
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}

/*
 * Activity base whose onCreate sets the layout before looking up controls; subclasses that
 * override initControls must call super to get baseHelper.
 */
package com.weltaria.common;

import android.app.Activity;
import android.os.Bundle;

public class BaseAct extends Activity {

	protected BaseActivityHelper baseHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		initControls();
	}

	/** 子类在此设置布局 */
	protected void setContentView() {
	}

	/** 子类在此查找控件；布局中的标题栏由 baseHelper 管理 */
	protected void initControls() {
		baseHelper = new BaseActivityHelper(this);
	}
}

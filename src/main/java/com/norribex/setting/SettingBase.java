package com.norribex.setting;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.pelvivo.supermeterbox.BaseActivity;
import com.pelvivo.supermeterbox.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * Base of the settings screens: tints the status bar like the main screen does.
 */
public class SettingBase extends BaseActivity {

	/**
	 * Sets or clears only the translucent-status bit and leaves the other window flags unchanged.
	 */
	protected void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	protected void setTopTootl() {
		// FLAG_TRANSLUCENT_STATUS exists from API 19 onward.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManagers = new SystemBarTintManager(this);
		tintManagers.setStatusBarTintEnabled(true);
		tintManagers.setStatusBarTintResource(R.color.project_top);
	}
}

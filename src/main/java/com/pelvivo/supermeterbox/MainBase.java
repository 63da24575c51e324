/*
 * Base activity for the main tab screen. It holds the four bottom tab buttons that a subclass must
 * assign, tints the status bar, and keeps one tab background highlighted. setTopTootl makes the
 * status bar translucent on API 19 and above, then colours it through SystemBarTintManager.
 * settingSelectBottombg first resets every button to its default drawable and then highlights only
 * the chosen one, so earlier selections never linger.
 */
package com.pelvivo.supermeterbox;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;

import com.readystatesoftware.systembartint.SystemBarTintManager;

public class MainBase extends BaseActivity{

	/**
	 * Assigned by the subclass, as in MainActivity.initUI. settingSelectBottombg dereferences all
	 * four, so it must not run before they are set.
	 */
	protected RadioButton homeButton;
	protected RadioButton projectButton;
	protected RadioButton filesButton;
	protected RadioButton settingButton;

	public void names() {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Changes only the FLAG_TRANSLUCENT_STATUS bit and leaves every other window flag as it is: on
	 * sets it with OR, and off clears it with AND NOT.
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


	protected void setTopTootl(){
		int color = R.color.project_top;
		// FLAG_TRANSLUCENT_STATUS exists from API 19 on, so older devices skip it and only get the
		// tint setup.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}

		SystemBarTintManager tintManagers = new SystemBarTintManager(this);
		tintManagers.setStatusBarTintEnabled(true);
		tintManagers.setStatusBarTintResource(color);
	}
	
	
	/**
	 * A type of 1 to 4 selects home, project, files or settings. Any other value leaves all four
	 * buttons in their default background. The settings button uses its own pair of drawables.
	 */
	protected void settingSelectBottombg(int type){
		homeButton.setBackground(getResources().getDrawable(R.drawable.main_bottom_default));
		projectButton.setBackground(getResources().getDrawable(R.drawable.main_bottom_default));
		filesButton.setBackground(getResources().getDrawable(R.drawable.main_bottom_default));
		settingButton.setBackground(getResources().getDrawable(R.drawable.main_bottom_wu_default));
		
		switch (type) {
		case 1:
			homeButton.setBackground(getResources().getDrawable(R.drawable.main_bottom_select));
			break;
		case 2:
			projectButton.setBackground(getResources().getDrawable(R.drawable.main_bottom_select));
			break;
		case 3:
			filesButton.setBackground(getResources().getDrawable(R.drawable.main_bottom_select));
			break;
		case 4:
			settingButton.setBackground(getResources().getDrawable(R.drawable.main_bottom_wu_select));
			break;

		default:
			break;
		}
	}

}

/*
 * Plays the shrink animation for one screenshot bitmap. Call addScreenshot on the UI thread after
 * the content view is laid out, because the overlay takes the content's current size.
 */
package com.norribex.animation.mesh;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * "Screenshot taken" animation: the captured screen is laid over the window and shrinks into the
 * screenshot button, then goes away.
 */
public class MyMeshAnimation {
	private final Activity activity;
	private final View shotButton;

	public MyMeshAnimation(Activity activity, View shotButton, View recButton) {
		this.activity = activity;
		this.shotButton = shotButton;
	}

	public void addScreenshot(Bitmap bitmap) {
		final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		final ImageView image = new ImageView(activity);
		image.setImageBitmap(bitmap);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		content.addView(image, new FrameLayout.LayoutParams(content.getWidth(), content.getHeight()));
		int[] target = new int[2], origin = new int[2];
		shotButton.getLocationInWindow(target);
		content.getLocationInWindow(origin);
		// The pivot is the button's centre in the overlay's own coordinates. For example, a 100 x
		// 60 button at window position (900, 150), with the content at (0, 75), gives a pivot of
		// (950, 105).
		image.setPivotX(target[0] - origin[0] + shotButton.getWidth() / 2f);
		image.setPivotY(target[1] - origin[1] + shotButton.getHeight() / 2f);
		// The overlay shrinks to 5% size and 30% alpha over 600 ms, then the end action removes it
		// and leaves the content as before.
		image.animate().scaleX(0.05f).scaleY(0.05f).alpha(0.3f).setDuration(600).withEndAction(new Runnable() {
			public void run() {
				content.removeView(image);
			}
		});
	}
}

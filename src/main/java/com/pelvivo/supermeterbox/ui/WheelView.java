package com.pelvivo.supermeterbox.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A vertical TosGallery: the chosen item sits between two lines across the middle.
 */
public class WheelView extends TosGallery {

	private final Paint mPaint = new Paint();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mVertical = true;
		mPaint.setColor(0xFF1E88E5);
		mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View sel = getSelectedView();
		if (sel != null) {
			// The canvas moves with the scroll, so the lines are drawn at a fixed place on screen.
			float top = getScrollY() + (getHeight() - sel.getHeight()) / 2f;
			canvas.drawLine(0, top, getWidth(), top, mPaint);
			canvas.drawLine(0, top + sel.getHeight(), getWidth(), top + sel.getHeight(), mPaint);
		}
	}
}

/*
 * Draws a line chart from a shared map of keys to values, where keys 0 to 20 span the width. Each
 * draw copies the map into a sorted TreeMap, finds the minimum and maximum, and maps each key to x
 * and each value to y inside a band padded by 10% of the height. It then labels the maximum at the
 * top left and the minimum at the bottom left. The owner fills the map and colours the line
 * through the setters.
 */
package com.norribex.sw.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ConcurrentModificationException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Line chart of a key→value map: keys 0..20 (the last 21 values) across the width, values
 * scaled between their minimum and maximum. The map is filled by the owner, also from other
 * threads, which then calls postInvalidate.
 */
public class ChartView extends View {
	public enum Mstyle {
		Line
	}

	/**
	 * Key range shown across the width: key 0 lands at x 0 and key 20 at x w-1.
	 */
	private static final double POINTS = 20;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Map<Double, Double> map;
	private boolean reverseOrder;
	private Mstyle mstyle = Mstyle.Line;

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setStyle(Paint.Style.STROKE);
		axisPaint.setColor(Color.GRAY);
		axisPaint.setTextSize(24);
	}

	public void setLineColor(int color) {
		linePaint.setColor(color);
	}

	public void setLineWith(int width) {
		linePaint.setStrokeWidth(width);
	}

	public void setMap(Map<Double, Double> map) {
		this.map = map;
	}

	public void setReverseOrder(boolean reverse) {
		reverseOrder = reverse;
	}

	public void setMstyle(Mstyle style) {
		mstyle = style;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth(), h = getHeight();
		// The bottom axis line is drawn before the data checks, so it appears even when there is
		// nothing to plot.
		canvas.drawLine(0, h - 1, w, h - 1, axisPaint);
		TreeMap<Double, Double> points;
		try {
			// The TreeMap orders the copy by key, so the path joins points left to right. The rest
			// of the draw reads only this copy.
			points = map == null ? new TreeMap<Double, Double>() : new TreeMap<Double, Double>(map);
		} catch (ConcurrentModificationException e) {
			// changed while copied; the next postInvalidate draws it
			return;
		}
		if (points.isEmpty()) {
			return;
		}
		// These start at the extremes so the first value sets both min and max.
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (double v : points.values()) {
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		// When every value is equal, a span of 1 avoids dividing by zero and all points sit at y =
		// h - pad.
		double span = max - min == 0 ? 1 : max - min;
		float pad = h * 0.1f;
		Path path = new Path();
		boolean first = true;
		for (Map.Entry<Double, Double> e : points.entrySet()) {
			// Reversing mirrors the keys. With w = 201, key 5 maps to x = 5/20*200 = 50, or to
			// 15/20*200 = 150 when reversed.
			double k = reverseOrder ? POINTS - e.getKey() : e.getKey();
			float x = (float) (k / POINTS * (w - 1));
			// With h = 100, pad = 10, min 0 and max 10, the value 5 gives y = 100 - 10 - 0.5*80 =
			// 50. The max maps to y 10 and the min to y 90.
			float y = (float) (h - pad - (e.getValue() - min) / span * (h - 2 * pad));
			if (first) {
				path.moveTo(x, y);
				first = false;
			} else {
				path.lineTo(x, y);
			}
		}
		canvas.drawPath(path, linePaint);
		// The max label's baseline sits pad pixels from the top, and the min label sits 4 px above
		// the bottom.
		canvas.drawText(String.valueOf((float) max), 4, pad, axisPaint);
		canvas.drawText(String.valueOf((float) min), 4, h - 4, axisPaint);
	}
}

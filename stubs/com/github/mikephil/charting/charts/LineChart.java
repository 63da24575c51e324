/* Stand-in for MPAndroidChart 3.x (not on Maven Central): only the members the environment screen calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Draws each data set as a plain polyline over the visible x window, with the axes and the
 * lowest and highest values shown.
 */
public class LineChart extends View {
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private float visibleMax = Float.MAX_VALUE;
    private float viewX;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean draw) {
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    /**
     * Redraws here; in MPAndroidChart this only recalculates, and the caller must call
     * invalidate() to redraw.
     */
    public void notifyDataSetChanged() {
        postInvalidate();
    }

    public void setVisibleXRangeMaximum(float max) {
        visibleMax = max;
    }

    public void moveViewTo(float xValue, float yValue, YAxis.AxisDependency axis) {
        viewX = xValue;
        postInvalidate();
    }

    /**
     * Draws no grid lines, legend, circles or value labels, and ignores the axis and description
     * settings, all of which MPAndroidChart draws or applies.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float d = getResources().getDisplayMetrics().density;
        float left = 40 * d, top = 8 * d, right = getWidth() - 8 * d, bottom = getHeight() - 16 * d;
        paint.setStrokeWidth(d);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(xAxis.getAxisLineColor());
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);
        if (data == null || data.getEntryCount() == 0 || right <= left || bottom <= top) {
            return;
        }
        float maxX = 0;
        // The right end comes from entry counts, as if each entry's x were its index;
        // MPAndroidChart uses the largest x in the data.
        for (LineDataSet set : data.getDataSets()) {
            maxX = Math.max(maxX, set.getEntryCount() - 1);
        }
        float x0 = Math.max(0, Math.min(viewX, maxX - visibleMax));
        float x1 = Math.max(x0 + 1, Math.min(maxX, x0 + visibleMax));
        float yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getValues()) {
                if (e.getX() >= x0 && e.getX() <= x1) {
                    yMin = Math.min(yMin, e.getY());
                    yMax = Math.max(yMax, e.getY());
                }
            }
        }
        if (yMin > yMax) {
            return;
        }
        yMax += (yMax - yMin) * axisLeft.getSpaceTop() / 100f;
        if (yMax - yMin < 1e-6f) {
            yMin -= 1;
            yMax += 1;
        }
        for (LineDataSet set : data.getDataSets()) {
            Path path = new Path();
            boolean first = true;
            for (Entry e : set.getValues()) {
                if (e.getX() < x0 || e.getX() > x1) {
                    continue;
                }
                float px = left + (e.getX() - x0) / (x1 - x0) * (right - left);
                float py = bottom - (e.getY() - yMin) / (yMax - yMin) * (bottom - top);
                if (first) {
                    path.moveTo(px, py);
                    first = false;
                } else {
                    path.lineTo(px, py);
                }
            }
            paint.setColor(set.getColor());
            // A fixed 2dp width; the set's setLineWidth is ignored here, while MPAndroidChart
            // draws each set at its own line width.
            paint.setStrokeWidth(2 * d);
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(axisLeft.getTextColor());
        paint.setTextSize(10 * d);
        canvas.drawText(String.format("%.1f", yMax), 2 * d, top + 10 * d, paint);
        canvas.drawText(String.format("%.1f", yMin), 2 * d, bottom, paint);
    }
}

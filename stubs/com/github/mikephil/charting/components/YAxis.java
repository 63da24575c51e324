/* Stand-in for MPAndroidChart 3.x (not on Maven Central): only the members the environment screen calls. */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    float spaceTop = 10f;

    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    public void setPosition(YAxisLabelPosition position) {
    }

    public float getSpaceTop() {
        return spaceTop;
    }
}

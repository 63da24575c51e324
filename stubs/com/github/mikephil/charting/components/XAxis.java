/* Stand-in for MPAndroidChart 3.x (not on Maven Central): only the members the environment screen calls. */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM }

    public void setPosition(XAxisPosition position) {
    }
}

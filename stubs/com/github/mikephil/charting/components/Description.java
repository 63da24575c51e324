/* Stand-in for MPAndroidChart 3.x (not on Maven Central): only the members the environment screen calls. */
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

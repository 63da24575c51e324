/* Stand-in for MPAndroidChart 3.x (not on Maven Central): only the members the environment screen calls. */
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
    int getEntryCount();
}

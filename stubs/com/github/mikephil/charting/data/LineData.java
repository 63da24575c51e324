/* Stand-in for MPAndroidChart 3.x (not on Maven Central): only the members the environment screen calls. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<LineDataSet> sets = new ArrayList<LineDataSet>();

    public void clearValues() {
        sets.clear();
    }

    public void addDataSet(LineDataSet set) {
        sets.add(set);
    }

    public int getDataSetCount() {
        return sets.size();
    }

    public ILineDataSet getDataSetByIndex(int index) {
        return sets.get(index);
    }

    public void addEntry(Entry e, int dataSetIndex) {
        sets.get(dataSetIndex).entries.add(e);
    }

    /** Total number of points of all data sets. */
    public int getEntryCount() {
        int n = 0;
        for (LineDataSet set : sets) {
            n += set.getEntryCount();
        }
        return n;
    }

    public void notifyDataChanged() {
    }

    public List<LineDataSet> getDataSets() {
        return sets;
    }
}

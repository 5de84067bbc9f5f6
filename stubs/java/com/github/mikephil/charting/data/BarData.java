/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here
 * serves. Written from the app's calls only: the x labels (one bar group each) and the data sets
 * (one bar per set in every group).
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData {

    public final List<String> xVals;
    public final List<BarDataSet> dataSets;

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }
}

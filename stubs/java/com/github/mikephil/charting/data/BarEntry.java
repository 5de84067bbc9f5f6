/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here
 * serves. Written from the app's calls only: one bar's value and the x index (label) it sits at.
 */
package com.github.mikephil.charting.data;

public class BarEntry {

    public final float val;
    public final int xIndex;

    public BarEntry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }
}

/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here
 * serves. Written from the app's calls only: a View that draws its BarData as grouped bars, one
 * group per x label and one bar per data set in that set's colour, with a legend of the set
 * labels and the description at the top, the x labels below, and bars scaled to the largest value.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {

    private BarData data;
    private String description = "";
    private float phaseX = 1f, phaseY = 1f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Grows the groups in from the left over durationX ms and the bars up over durationY ms. */
    public void animateXY(final int durationX, final int durationY) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(Math.max(durationX, durationY));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long t = animation.getCurrentPlayTime();
                phaseX = Math.min(1f, t / (float) Math.max(1, durationX));
                phaseY = Math.min(1f, t / (float) Math.max(1, durationY));
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) return;
        float text = paint.getTextSize(), top = text * 2.5f, bottom = getHeight() - text * 2f;
        float x = 0, max = 0;
        for (BarDataSet set : data.dataSets) {
            paint.setColor(set.color);
            canvas.drawRect(x, text * 0.5f, x + text, text * 1.5f, paint);
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(set.label, x + text * 1.3f, text * 1.4f, paint);
            x += text * 2.5f + paint.measureText(set.label);
            for (BarEntry e : set.entries) max = Math.max(max, e.val);
        }
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description, getWidth(), text * 1.4f, paint);
        int groups = data.xVals.size(), sets = data.dataSets.size();
        if (groups == 0 || sets == 0) return;
        float groupWidth = getWidth() / (float) groups, barWidth = groupWidth * 0.8f / sets;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int g = 0; g < Math.ceil(phaseX * groups); g++) {
            paint.setColor(Color.DKGRAY);
            canvas.drawText(data.xVals.get(g), (g + 0.5f) * groupWidth, bottom + text * 1.5f, paint);
            for (int s = 0; s < sets; s++) {
                BarDataSet set = data.dataSets.get(s);
                for (BarEntry e : set.entries) {
                    if (e.xIndex != g || max <= 0) continue;
                    float left = g * groupWidth + groupWidth * 0.1f + s * barWidth;
                    paint.setColor(set.color);
                    canvas.drawRect(left, bottom - (bottom - top) * e.val / max * phaseY, left + barWidth, bottom, paint);
                }
            }
        }
    }
}

/*
 * Draws a blue disc as large as the smaller side of the view allows, with one white uppercased
 * letter centred on it. The letter is taken once, in the constructor, from the android:text
 * attribute of the layout, so it does not change afterwards.
 */
package com.zenrobex.genesis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle with a letter in its middle; the letter is the first character of the
 * layout's android:text.
 */
public class RoundedLetterView extends View {

    private String mTitleText;
    private Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String text = attrs == null ? null : attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
        // Example: text "maths" gives "M"; a missing or empty attribute leaves only the circle
        // drawn.
        mTitleText = text == null || text.isEmpty() ? "" : text.substring(0, 1).toUpperCase();
        mCirclePaint.setColor(Color.parseColor("#1565C0"));
        mTitlePaint.setColor(Color.WHITE);
        mTitlePaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the smaller side: a 100x60 view gives cx 50, cy 30 and radius 30.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, radius, mCirclePaint);
        // Text size follows the radius, so the letter scales with the view.
        mTitlePaint.setTextSize(radius);
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the glyph sits centred on cy.
        canvas.drawText(mTitleText, cx, cy - (mTitlePaint.descent() + mTitlePaint.ascent()) / 2, mTitlePaint);
    }
}

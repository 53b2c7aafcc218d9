// Stand-in for the PinLockView library (com.andrognito.pinlockview), written for this project:
// a row of circles, one per PIN digit, filled for each digit entered.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorDots extends View {

    public interface IndicatorType {
        int FILL_WITH_ANIMATION = 2;
    }

    private static final int DOT_SPACING_DP = 24;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pinLength = 4;
    private int filled;

    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Every type draws the same plain dots. */
    public void setIndicatorType(int type) {
    }

    void show(int pinLength, int filled) {
        this.pinLength = pinLength;
        this.filled = filled;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float spacing = DOT_SPACING_DP * getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (spacing * pinLength), widthMeasureSpec),
                resolveSize((int) spacing, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) pinLength, radius = Math.min(step, getHeight()) / 4;
        paint.setColor(Color.DKGRAY);
        for (int i = 0; i < pinLength; i++) {
            paint.setStyle(i < filled ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(step * (i + 0.5f), getHeight() / 2f, radius, paint);
        }
    }
}

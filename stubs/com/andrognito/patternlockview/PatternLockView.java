// Stand-in for the PatternLockView library (com.andrognito.patternlockview), written for this
// project: a 3x3 grid of dots drawn by touch.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View {

    public static class Dot {
        private final int row, column;

        Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getId() {
            return row * 3 + column;
        }
    }

    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final List<Dot> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PatternLockView(Context context) {
        super(context);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    private boolean isSelected(int id) {
        return pattern.stream().anyMatch(d -> d.getId() == id);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 3f, cellH = getHeight() / 3f;
        for (int id = 0; id < 9; id++) {
            paint.setColor(isSelected(id) ? Color.rgb(33, 150, 243) : Color.GRAY);
            canvas.drawCircle(cellW * (id % 3 + 0.5f), cellH * (id / 3 + 0.5f), Math.min(cellW, cellH) / 8, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                for (PatternLockViewListener l : listeners) l.onStarted();
                // fall through: the first touch can already hit a dot
            case MotionEvent.ACTION_MOVE:
                addDotAt(event.getX(), event.getY());
                return true;
            // Here release clears the pattern and calls onCleared at once; the library leaves the
            // drawn pattern shown and reports onCleared only when clearPattern() is called.
            case MotionEvent.ACTION_UP:
                if (!pattern.isEmpty()) {
                    List<Dot> drawn = new ArrayList<>(pattern);
                    for (PatternLockViewListener l : listeners) l.onComplete(drawn);
                    pattern.clear();
                    for (PatternLockViewListener l : listeners) l.onCleared();
                    invalidate();
                }
                return true;
        }
        return false;
    }

    private void addDotAt(float x, float y) {
        float cellW = getWidth() / 3f, cellH = getHeight() / 3f;
        for (int id = 0; id < 9; id++) {
            double distance = Math.hypot(x - cellW * (id % 3 + 0.5f), y - cellH * (id / 3 + 0.5f));
            if (distance < Math.min(cellW, cellH) / 3 && !isSelected(id)) {
                pattern.add(new Dot(id / 3, id % 3));
                List<Dot> progress = new ArrayList<>(pattern);
                for (PatternLockViewListener l : listeners) l.onProgress(progress);
                invalidate();
            }
        }
    }
}

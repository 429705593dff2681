// Stand-in for Crystal Range Seekbar's CrystalRangeSeekbar: a bar between min and max with two
// thumbs at least gap apart. Setting min or max moves that thumb to it; the start values and gap
// take effect on apply(); a drag moves the nearer thumb.
// The listener hears the range when it is set and on every drag.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

public class CrystalRangeSeekbar extends View {
    private float min = 0, max = 100, gap, minStart = Float.NEGATIVE_INFINITY,
            maxStart = Float.POSITIVE_INFINITY, selMin = 0, selMax = 100, radius;
    private int barColor = 0xFFC8C8C8, highlightColor = 0xFF007AFF, leftColor = 0xFF787878,
            leftPressed = 0xFF646464, rightColor = 0xFF787878, rightPressed = 0xFF646464;
    private int pressed; // 0 none, 1 left, 2 right
    private OnRangeSeekbarChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        // attrs reach only View, so the library's own XML attributes for range and colours are
        // ignored here and those values come only from the setters.
        super(context, attrs);
    }

    public CrystalRangeSeekbar setMinValue(float v) {
        min = selMin = v;
        return this;
    }

    public CrystalRangeSeekbar setMaxValue(float v) {
        max = selMax = v;
        return this;
    }

    public CrystalRangeSeekbar setMinStartValue(float v) {
        minStart = v;
        return this;
    }

    public CrystalRangeSeekbar setMaxStartValue(float v) {
        maxStart = v;
        return this;
    }

    public CrystalRangeSeekbar setGap(float v) {
        gap = v;
        return this;
    }

    public CrystalRangeSeekbar setCornerRadius(float v) {
        radius = v;
        return this;
    }

    public CrystalRangeSeekbar setBarColor(int c) {
        barColor = c;
        return this;
    }

    public CrystalRangeSeekbar setBarHighlightColor(int c) {
        highlightColor = c;
        return this;
    }

    public CrystalRangeSeekbar setLeftThumbColor(int c) {
        leftColor = c;
        return this;
    }

    public CrystalRangeSeekbar setLeftThumbHighlightColor(int c) {
        leftPressed = c;
        return this;
    }

    public CrystalRangeSeekbar setRightThumbColor(int c) {
        rightColor = c;
        return this;
    }

    public CrystalRangeSeekbar setRightThumbHighlightColor(int c) {
        rightPressed = c;
        return this;
    }

    /** Puts the thumbs at the start values, kept inside min..max and gap apart. */
    public void apply() {
        selMin = Math.max(min, Math.min(minStart, max - gap));
        selMax = Math.min(max, Math.max(maxStart, selMin + gap));
        invalidate();
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener l) {
        listener = l;
        if (l != null) l.valueChanged(Math.round(selMin), Math.round(selMax));
    }

    private float thumb() {
        return getHeight() / 3f;
    }

    private float toX(float v) {
        float r = thumb();
        return max > min ? r + (getWidth() - 2 * r) * (v - min) / (max - min) : r;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float r = thumb(), w = getWidth() - 2 * r;
        if (!isEnabled() || w <= 0) return false;
        float v = min + (max - min) * Math.max(0, Math.min(1, (e.getX() - r) / w));
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = Math.abs(v - selMin) <= Math.abs(v - selMax) ? 1 : 2;
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
                if (pressed == 1) selMin = Math.max(min, Math.min(v, selMax - gap));
                else if (pressed == 2) selMax = Math.min(max, Math.max(v, selMin + gap));
                if (listener != null) listener.valueChanged(Math.round(selMin), Math.round(selMax));
                break;
            default:
                pressed = 0;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas c) {
        float r = thumb(), cy = getHeight() / 2f, h = r / 2;
        paint.setColor(barColor);
        c.drawRoundRect(r, cy - h / 2, getWidth() - r, cy + h / 2, radius, radius, paint);
        paint.setColor(highlightColor);
        c.drawRect(toX(selMin), cy - h / 2, toX(selMax), cy + h / 2, paint);
        paint.setColor(pressed == 1 ? leftPressed : leftColor);
        c.drawCircle(toX(selMin), cy, r, paint);
        paint.setColor(pressed == 2 ? rightPressed : rightColor);
        c.drawCircle(toX(selMax), cy, r, paint);
    }
}

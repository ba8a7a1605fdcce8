/*
 * Shrinks its text so it fits on one line, within the width between its compound paddings,
 * whenever fitting is on. Each layout runs fitText, and each text change while fitting is on
 * requests a new layout. maxTextSize holds, in pixels, the last size set through a constructor or
 * setTextSize. Every fit starts from that size and steps down. The fitted size is applied through
 * super.setTextSize, so maxTextSize keeps the unshrunk size and a shorter text grows back.
 */
package com.gallelor.sanitap.support.utils;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that, when fitting is on, shrinks its text size until the text fits the view's width
 * on one line (down to a minimum size), and goes back to its own size for shorter texts.
 */
public class TextFitTextView extends TextView {

    /**
     * Converted to pixels in fitText through the display metrics, so on a denser screen it is a
     * larger number of pixels.
     */
    private static final float MIN_TEXT_SIZE_SP = 8f;

    private boolean fitTextToBox;
    /**
     * Kept in pixels, since getTextSize reports pixels whatever unit the caller used.
     */
    private float maxTextSize;

    public TextFitTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    public TextFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    public TextFitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxTextSize = getTextSize();
    }

    public void setFitTextToBox(boolean fitTextToBox) {
        this.fitTextToBox = fitTextToBox;
        requestLayout();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (fitTextToBox) {
            fitText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight());
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (fitTextToBox) {
            requestLayout();
        }
    }

    private void fitText(int availableWidth) {
        // Before the first layout the width can be zero, and no size would fit it.
        if (availableWidth <= 0) {
            return;
        }
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
        // A copy, so the trial sizes never touch the paint the view draws with.
        TextPaint paint = new TextPaint(getPaint());
        String text = getText().toString();
        float size = maxTextSize;
        paint.setTextSize(size);
        // Steps down 1 px at a time. For example, starting from 40 px, a text measuring 300 px in
        // a 250 px box stops at 33 px if its width scales with the size. The loop stops at the
        // minimum even if the text is still too wide.
        while (size > minSize && paint.measureText(text) > availableWidth) {
            size -= 1f;
            paint.setTextSize(size);
        }
        // Setting the size requests another layout, so an unchanged size is not set again and
        // onLayout does not refit for nothing.
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}

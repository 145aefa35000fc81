/*
 * Shrinks the text size one pixel at a time after each layout until the whole text, measured on
 * one line with the view's own paint, fits between the left and right compound paddings.
 */
package de.obrator.easytheory.Classes;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line label that shrinks its text until it fits its width.
 */
public class AutoResizeTextView extends TextView {

    public AutoResizeTextView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int available = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
        float size = getTextSize();
        // A width of zero or less skips the loop, and the size never drops below 1 px, so text
        // that cannot fit ends at that size.
        while (available > 0 && size > 1 && getPaint().measureText(getText().toString()) > available) {
            size--;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}

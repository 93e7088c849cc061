/*
 * A text view for layouts that gives touch feedback by halving its opacity while pressed and
 * restoring full opacity on release.
 */
package com.valvatec.fos.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that dims while it is pressed.
 */
public class ClickTextView extends TextView {

    public ClickTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        setAlpha(pressed ? 0.5f : 1f);
    }
}

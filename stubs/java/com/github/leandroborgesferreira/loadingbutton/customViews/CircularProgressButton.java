/*
 * Stand-in for CircularProgressButton of loading-button-android
 * (com.github.leandroborgesferreira:loading-button-android), which no registry here serves. It
 * has no morph animation: between startAnimation() and revertAnimation() it is disabled and
 * shows a busy text instead of its own.
 */
package com.github.leandroborgesferreira.loadingbutton.customViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class CircularProgressButton extends AppCompatButton {

    private static final String BUSY_TEXT = "\u2026";

    private CharSequence idleText;
    private boolean busy;

    public CircularProgressButton(Context context) {
        super(context);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Rounds the button's corners, keeping its current background colour. */
    public void setInitialCorner(float corner) {
        Drawable background = getBackground();
        int color = background instanceof ColorDrawable
                ? ((ColorDrawable) background).getColor() : Color.TRANSPARENT;
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(corner);
        shape.setColor(color);
        setBackground(shape);
    }

    /** Keeps the rounded shape when the colour changes. */
    @Override
    public void setBackgroundColor(int color) {
        if (getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) getBackground()).setColor(color);
        } else {
            super.setBackgroundColor(color);
        }
    }

    public void startAnimation() {
        if (busy) {
            return;
        }
        busy = true;
        idleText = getText();
        setText(BUSY_TEXT);
        setEnabled(false);
    }

    public void revertAnimation() {
        if (!busy) {
            return;
        }
        busy = false;
        setText(idleText);
        setEnabled(true);
    }
}

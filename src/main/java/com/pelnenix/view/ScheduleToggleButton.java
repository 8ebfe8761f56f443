package com.pelnenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;

/**
 * ScheduleToggleButton is the '+' of a schedule row. Its selected state means scheduled, and its
 * image selector shows it.
 */
public class ScheduleToggleButton extends ImageButton {

    public ScheduleToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(boolean scheduled, boolean animated) {
        setSelected(scheduled);
        if (animated) {
            // A short pop from the centre shows the change.
            ScaleAnimation pop = new ScaleAnimation(0.6f, 1f, 0.6f, 1f, getWidth() / 2f, getHeight() / 2f);
            pop.setDuration(200);
            startAnimation(pop);
        }
    }
}

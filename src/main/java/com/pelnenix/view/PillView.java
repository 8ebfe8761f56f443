package com.pelnenix.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * PillView shows a short status label with an optional icon before the text.
 */
public class PillView extends TextView {
    private final ColorStateList defaultTextColors;

    public PillView(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultTextColors = getTextColors();
    }

    /**
     * Sets the text, text color, icon and background on every call, so a recycled row keeps
     * nothing of the last state. A state with no text hides the pill.
     */
    public void setPillState(PillState state) {
        final Resources res = getResources();
        setText(state.textId == 0 ? null : res.getText(state.textId));
        setVisibility(state.textId == 0 ? GONE : VISIBLE);
        setTextColor(state.textColorId == 0 ? defaultTextColors : ColorStateList.valueOf(res.getColor(state.textColorId, null)));
        setCompoundDrawablesRelativeWithIntrinsicBounds(getIcon(state), null, null, null);
        setBackgroundResource(state.backgroundId);
    }

    /**
     * With an iconTint the pixels of the icon that have the iconTintTarget color take the tint
     * color, keeping their alpha.
     */
    private Drawable getIcon(PillState state) {
        final Resources res = getResources();
        if (state.iconId == 0) {
            return null;
        } else if (state.iconTint == 0) {
            return res.getDrawable(state.iconId, null);
        }
        Bitmap bitmap = BitmapFactory.decodeResource(res, state.iconId).copy(Bitmap.Config.ARGB_8888, true);
        int target = res.getColor(state.iconTintTarget, null) & 0xFFFFFF;
        int tint = res.getColor(state.iconTint, null) & 0xFFFFFF;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xFFFFFF) == target) {
                pixels[i] = (pixels[i] & 0xFF000000) | tint;
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return new BitmapDrawable(res, bitmap);
    }

    /**
     * Resource ids of what a pill shows; 0 leaves that part empty.
     */
    public static class PillState {
        private int textId;
        private int iconId;
        private int textColorId;
        private int backgroundId;
        private int iconTint;
        private int iconTintTarget;

        public PillState textId(int textId) {
            this.textId = textId;
            return this;
        }

        public PillState iconId(int iconId) {
            this.iconId = iconId;
            return this;
        }

        public PillState textColorId(int textColorId) {
            this.textColorId = textColorId;
            return this;
        }

        public PillState backgroundId(int backgroundId) {
            this.backgroundId = backgroundId;
            return this;
        }

        public PillState iconTint(int iconTint) {
            this.iconTint = iconTint;
            return this;
        }

        public PillState iconTintTarget(int iconTintTarget) {
            this.iconTintTarget = iconTintTarget;
            return this;
        }
    }
}

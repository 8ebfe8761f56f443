package com.pelnenix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelnenix.util.CCLogger;
import com.pelnenix.view.util.ImageSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * StyledTintableImageView shows an ImageSource: the app's drawable named by its icon name, tinted,
 * or else the image at its asset URL, untinted.
 */
public class StyledTintableImageView extends ImageView {
    private static final String TAG = StyledTintableImageView.class.getSimpleName();

    private int tintColorRes;
    private ImageSource imageSource;

    public StyledTintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTintColorRes(int tintColorRes) {
        this.tintColorRes = tintColorRes;
    }

    /**
     * Records the source the view now shows. A load that finishes for any other source is
     * dropped, since rows are recycled.
     */
    public void setImageSource(ImageSource imageSource) {
        this.imageSource = imageSource;
    }

    public void loadImage(final ImageSource source, Drawable placeholder) {
        setImageTintList(null);
        setImageDrawable(placeholder);

        final String iconName = source.getIconName();
        final int iconId = TextUtils.isEmpty(iconName) ? 0
                : getResources().getIdentifier(iconName, "drawable", getContext().getPackageName());
        if (iconId != 0) {
            setImageResource(iconId);
            setImageTintList(tintColorRes == 0 ? null : getResources().getColorStateList(tintColorRes, null));
        } else if (source.getAssetUrl() != null) {
            // Loaded off the main thread, then set on it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    try (InputStream in = new URL(source.getAssetUrl()).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException ioe) {
                        CCLogger.error(TAG, "loadImage: ", ioe.getMessage());
                    }
                    final Bitmap loaded = bitmap;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (loaded != null && source == imageSource) {
                                setImageBitmap(loaded);
                            }
                        }
                    });
                }
            }).start();
        }
    }
}

package com.ortiz.touch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for TouchImageView (served by no registry): a plain ImageView that keeps the zoom it
 * is given and does no pinch or pan handling.
 */
public class TouchImageView extends ImageView {

    private float zoom = 1f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Focus is ignored and the image is not rescaled, unlike the library.
     */
    public void setZoom(float scale, float focusX, float focusY) {
        zoom = scale;
    }

    public void resetZoom() {
        zoom = 1f;
    }
}

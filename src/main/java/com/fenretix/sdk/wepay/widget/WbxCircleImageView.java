/*
 * Clips the image to an oval that fits the view's bounds, using an outline provider and outline
 * clipping; a square view shows a circle.
 */
package com.fenretix.sdk.wepay.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/** An image shown in a circle. */
public class WbxCircleImageView extends AppCompatImageView {
    public WbxCircleImageView(Context context) {
        this(context, null);
    }

    public WbxCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The bounds are read on each outline request, so the oval follows size changes; a
                // non-square view gives an ellipse.
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        setClipToOutline(true);
    }
}

// Stand-in for Umeng share (com.umeng.socialize.media), written for this app: an image to share
// (a path or URL, a Bitmap or a drawable resource) with an optional thumbnail.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    private final Context context;
    private final Object source;
    private UMImage thumb;

    public UMImage(Context context, String pathOrUrl) {
        this.context = context;
        this.source = pathOrUrl;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.context = context;
        this.source = bitmap;
    }

    public UMImage(Context context, int drawableRes) {
        this.context = context;
        this.source = drawableRes;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}

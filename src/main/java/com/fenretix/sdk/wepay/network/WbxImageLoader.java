package com.fenretix.sdk.wepay.network;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Loads the SDK's pictures (bank logos) into image views. */
public class WbxImageLoader {
    private final Context context;

    public WbxImageLoader(Context context) {
        this.context = context;
    }

    /** The picture at url, or the placeholder when there is none. */
    public void load(ImageView view, String url, int placeholder) {
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(placeholder);
            return;
        }
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(view);
    }
}

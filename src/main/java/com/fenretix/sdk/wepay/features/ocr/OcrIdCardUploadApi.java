package com.fenretix.sdk.wepay.features.ocr;

import android.graphics.Bitmap;

import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;

/** The ID card upload screen as its presenter drives it. */
public interface OcrIdCardUploadApi extends AbstractWbxMixinDelegateViewApi {
    /** Shows the photo of a side (take flag 1 portrait, 2 national emblem). */
    void onDisplayOcrBitmap(Bitmap bitmapData, int takeFlag);
}

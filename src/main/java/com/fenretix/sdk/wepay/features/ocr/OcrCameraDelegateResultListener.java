package com.fenretix.sdk.wepay.features.ocr;

import android.graphics.Bitmap;

import com.fenretix.ocr.camera.EhkOcrCameraAbstractActivity;

/** What the capture page tells the page that opened it. */
public interface OcrCameraDelegateResultListener {
    void onClickCompletedBtn();

    void onPostCompress(byte[] data);

    void onPostCompress(Bitmap bitmapData);

    void onPageCreated(EhkOcrCameraAbstractActivity ehkOcrCameraAbstractActivity);

    void onPageDestroy(EhkOcrCameraAbstractActivity ehkOcrCameraAbstractActivity);
}

package com.fenretix.sdk.wepay.features.ocr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.fenretix.ocr.camera.EhkOcrCameraAbstractActivity;
import com.fenretix.sdk.wepay.widget.LoadingTip;

/**
 * The capture page of the card camera: it hands the photo and the completed tap to the listener
 * of the page that opened it, and answers that page with the result the listener's work sets.
 */
public class OcrCameraDelegateActivity extends EhkOcrCameraAbstractActivity {
    /**
     * The listener of the page being opened (an Intent cannot carry it), kept for a page that the
     * system recreates until the page finishes.
     */
    private static OcrCameraDelegateResultListener sPendingListener;
    private static OcrCameraDelegateActivity sPage;
    private OcrCameraDelegateResultListener mListener;

    /** Opens the capture page for takeFlag over activity, which gets its result. */
    public static void toHere(Activity activity, int takeFlag, OcrCameraDelegateResultListener listener) {
        sPendingListener = listener;
        activity.startActivityForResult(new Intent(activity, OcrCameraDelegateActivity.class).putExtra("TAKE_FLAG", takeFlag), takeFlag);
    }

    /** Sets the result the open capture page answers with. */
    public static void setPageResult(int resultCode, Intent data) {
        if (sPage != null) sPage.setResult(resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mListener = sPendingListener;
        sPage = this;
        super.onCreate(savedInstanceState);
        if (mListener != null) mListener.onPageCreated(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sPage == this) sPage = null;
        if (isFinishing() && sPendingListener == mListener) sPendingListener = null;
        if (mListener != null) mListener.onPageDestroy(this);
    }

    @Override
    public long getExceptCompressBytesLength() {
        return 200 * 1024;
    }

    @Override
    public void onOpenLoadingWindow() {
        LoadingTip.getInstance().show(this);
    }

    @Override
    public void onCloseLoadingWindow() {
        LoadingTip.getInstance().hide(this);
    }

    @Override
    public void onClickCompletedBtn() {
        if (mListener != null) mListener.onClickCompletedBtn();
    }

    @Override
    public void onPostCompress(byte[] bytes) {
        if (mListener != null) mListener.onPostCompress(bytes);
    }

    @Override
    public void onPostCompress(Bitmap bitmap) {
        if (mListener != null) mListener.onPostCompress(bitmap);
    }
}

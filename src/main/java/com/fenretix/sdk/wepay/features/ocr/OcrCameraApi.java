package com.fenretix.sdk.wepay.features.ocr;

import com.fenretix.sdk.wepay.platform.app.delegate.WbxFailureHandlerActivityDelegate;

/** The card camera as its presenter drives it: its failures and the capture page's preview and layouts. */
public interface OcrCameraApi {
    WbxFailureHandlerActivityDelegate getWbxFailureHandlerActivityDelegate();

    void setDisableForCameraPreview();

    void setEnableForCameraPreview();

    void setDisplayNextLayout();

    void setDisplayRootLayout();
}

package com.fenretix.sdk.wepay.features.ocr;

import com.fenretix.sdk.wepay.features.AbstractWbxPresenter;

/** The card camera's common presenter; the camera page asks nothing more of it. */
public class OcrBasicPresenter extends AbstractWbxPresenter<OcrCameraApi> {
}

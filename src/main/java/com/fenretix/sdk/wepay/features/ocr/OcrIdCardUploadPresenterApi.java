package com.fenretix.sdk.wepay.features.ocr;

import com.fenretix.sdk.wepay.domain.bean.OcrResultBean;

/** The two sides of the ID card, taken by the card camera, and their upload. */
public interface OcrIdCardUploadPresenterApi {
    void setPortraitImageFilePath(String path);

    String getPortraitImageFilePath();

    void setPortraitOcrResultBean(OcrResultBean bean);

    OcrResultBean getPortraitOcrResultBean();

    void setNationalEmblemImageFilePath(String path);

    String getNationalEmblemImageFilePath();

    void setNationalEmblemOcrResultBean(OcrResultBean bean);

    OcrResultBean getNationalEmblemOcrResultBean();

    void onHttpOcrIdCardUpload();
}

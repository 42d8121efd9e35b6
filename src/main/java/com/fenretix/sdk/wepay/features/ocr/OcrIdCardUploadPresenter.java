/*
 * Keeps each side's photo path and card-reader result as the capture page returns them. Setting a
 * path also decodes the file and shows it on the view for that side. The upload sends only the two
 * results' file ids, so both results must be set, whatever the paths hold. On success the ID card
 * photo step is removed from the business, the result page opens and this screen's activity
 * finishes.
 */
package com.fenretix.sdk.wepay.features.ocr;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.fenretix.sdk.wepay.domain.bean.OcrResultBean;
import com.fenretix.sdk.wepay.features.AbstractWbxPresenter;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.platform.exception.Failure;

/**
 * Shows each side's photo as it comes, and uploads the two (the card reader's ids of them) as the
 * wallet owner's ID card; done, the step ends and the result page shows.
 */
public class OcrIdCardUploadPresenter extends AbstractWbxPresenter<OcrIdCardUploadApi> implements OcrIdCardUploadPresenterApi {
    /**
     * Empty rather than null, so the getter returns an empty path until the first set.
     */
    private String portraitImageFilePath = "";
    private OcrResultBean portraitOcrResultBean;
    private String nationalEmblemImageFilePath = "";
    private OcrResultBean nationalEmblemOcrResultBean;

    @Override
    public void setPortraitImageFilePath(String path) {
        portraitImageFilePath = path;
        display(path, 1);
    }

    @Override
    public String getPortraitImageFilePath() {
        return portraitImageFilePath;
    }

    @Override
    public void setPortraitOcrResultBean(OcrResultBean bean) {
        portraitOcrResultBean = bean;
    }

    @Override
    public OcrResultBean getPortraitOcrResultBean() {
        return portraitOcrResultBean;
    }

    @Override
    public void setNationalEmblemImageFilePath(String path) {
        nationalEmblemImageFilePath = path;
        display(path, 2);
    }

    @Override
    public String getNationalEmblemImageFilePath() {
        return nationalEmblemImageFilePath;
    }

    @Override
    public void setNationalEmblemOcrResultBean(OcrResultBean bean) {
        nationalEmblemOcrResultBean = bean;
    }

    @Override
    public OcrResultBean getNationalEmblemOcrResultBean() {
        return nationalEmblemOcrResultBean;
    }

    @Override
    public void onHttpOcrIdCardUpload() {
        OcrIdCardUploadApi view = mViewAPI;
        // Checked on the results, not the paths: a path alone does not allow the upload.
        if (portraitOcrResultBean == null || nationalEmblemOcrResultBean == null) {
            view.getWbxFailureHandler().handleFailure(new Failure("take photos of both sides of the ID card"));
            return;
        }
        // Loading shows while the request runs; success turns it off before moving on.
        view.getWbxFailureHandler().handlerLoading(true);
        getWePayApi().uploadIdCard(view.getWbxBundle().getEvoke(), portraitOcrResultBean.getFileId(),
                nationalEmblemOcrResultBean.getFileId(), ok -> {
                    view.getWbxFailureHandler().handlerLoading(false);
                    view.getWbxController().removeBusiness(EvokeCode.AUTH_IDCARD_PIC);
                    // getContext must be an Activity here, since it is finished right after the
                    // result page starts.
                    OcrIdCardUploadResultActivity.goOcrIdCardUploadResultPage(getContext());
                    ((Activity) getContext()).finish();
                }, view.getWbxFailureHandler()::handleFailure);
    }

    private void display(String path, int takeFlag) {
        // A null or empty path shows nothing.
        if (TextUtils.isEmpty(path)) return;
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // decodeFile gives null for a missing or undecodable file, and then the view is left as it
        // was.
        if (bitmap != null) mViewAPI.onDisplayOcrBitmap(bitmap, takeFlag);
    }
}

/*
 * Decodes the portrait file into the view, or shows a read-failure hint when the path is null or
 * the file cannot be decoded. onHttpAuthPerson then sends that same file as base64 with the evoke.
 * On success it tells the view; on failure it passes the failure to the handler and shows its
 * cause as the hint.
 */
package com.fenretix.sdk.wepay.features.auth;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.features.AbstractWbxPresenter;
import com.fenretix.sdk.wepay.utlis.ImageUtil;

/** The face the liveness check took is shown and sent to the wallet server, which compares it with the owner's. */
public class AuthPersonPortraitPresenter extends AbstractWbxPresenter<AuthPersonPortraitApi> implements AuthPersonPortraitPresenterApi {
    /**
     * Stored even when decoding fails, so a later submit still sends this path.
     */
    private String portraitImageFile;

    @Override
    public void setPortraitImageFile(String path) {
        portraitImageFile = path;
        Bitmap bitmap = path != null ? BitmapFactory.decodeFile(path) : null;
        if (bitmap == null) {
            mViewAPI.setStateHint(getContext().getString(R.string.wbx_sdk_tip_portrait_read_failed));
            return;
        }
        mViewAPI.setPhotoImage(bitmap);
    }

    @Override
    public void onHttpAuthPerson() {
        AuthPersonPortraitApi view = mViewAPI;
        view.getWbxFailureHandler().handlerLoading(true);
        getWePayApi().authPerson(view.getWbxBundle().getEvoke(), ImageUtil.imageToBase64(portraitImageFile), ok -> {
            view.getWbxFailureHandler().handlerLoading(false);
            view.onSuccessAuthWithCallback();
        }, failure -> {
            view.getWbxFailureHandler().handleFailure(failure);
            view.setStateHint(failure.getCause());
        });
    }
}

/*
 * Holds the identity card number typed and sends it with the current evoke to be checked; a match
 * moves the business to its next step.
 */
package com.fenretix.sdk.wepay.features.password;

import android.text.Editable;

import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;
import com.fenretix.sdk.wepay.features.AbstractWbxPresenter;
import com.fenretix.utils.extentions.StringX;

/** The wallet server checks the identity card number of the wallet's owner. */
public class RetrievePayPwdPresenter extends AbstractWbxPresenter<AbstractWbxMixinDelegateViewApi> implements RetrievePayPwdPresenterApi {
    private String identificationNumber = StringX.empty();

    @Override
    public void setIdentificationNumber(Editable number) {
        // The text is copied when set, so later edits reach the server only after another call; a
        // null field gives an empty number.
        identificationNumber = number == null ? StringX.empty() : number.toString();
    }

    @Override
    public void onHttpAuthID() {
        AbstractWbxMixinDelegateViewApi view = mViewAPI;
        view.getWbxFailureHandler().handlerLoading(true);
        getWePayApi().authIdentity(view.getWbxBundle().getEvoke(), identificationNumber, ok -> {
            view.getWbxFailureHandler().handlerLoading(false);
            // Loading is hidden before the next step starts.
            view.getWbxController().nextBusiness();
        }, view.getWbxFailureHandler()::handleFailure);
    }
}

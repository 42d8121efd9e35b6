/*
 * Sends the entered pay password to the wallet server with the current evoke, keeping a loading
 * indicator up while it is checked.
 */
package com.fenretix.sdk.wepay.features.password;

import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;
import com.fenretix.sdk.wepay.features.AbstractWbxPresenter;
import com.fenretix.utils.function.Blocker;

/** The wallet server checks the password; a right one moves the business on to its next step. */
public class CheckPwdPresenter extends AbstractWbxPresenter<AbstractWbxMixinDelegateViewApi> implements CheckPwdPresenterApi {
    @Override
    public void onHttpCheckTradePassword(String password, Blocker clear) {
        AbstractWbxMixinDelegateViewApi view = mViewAPI;
        view.getWbxFailureHandler().handlerLoading(true);
        getWePayApi().checkTradePassword(view.getWbxBundle().getEvoke(), password, ok -> {
            view.getWbxFailureHandler().handlerLoading(false);
            // Only a right password hides the loading here and moves the business on.
            view.getWbxController().nextBusiness();
        }, failure -> {
            view.getWbxFailureHandler().handleFailure(failure);
            // clear runs after the failure has been handed to the failure handler.
            clear.block();
        });
    }
}

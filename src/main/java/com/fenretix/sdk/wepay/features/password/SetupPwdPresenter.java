/*
 * On create, and only when the view asks for agreements, fetches them, stores the list in the
 * evoke and shows it as rich text. The password is kept between the two entries. Sending it either
 * moves the business on and finishes the activity, or empties it, clears the keyboard and resets
 * the screen. startNeedConfirmAgreementsPage reads the agreement list stored in the evoke, so it
 * relies on that fetch having been stored.
 */
package com.fenretix.sdk.wepay.features.password;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.fenretix.sdk.wepay.domain.bean.AgreementBean;
import com.fenretix.sdk.wepay.domain.bean.AgreementResultBean;
import com.fenretix.sdk.wepay.features.AbstractWbxPresenter;
import com.fenretix.sdk.wepay.kernel.biz.BusinessNode;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeBO;
import com.fenretix.sdk.wepay.platform.app.Navigation;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.StringX;
import com.fenretix.utils.function.Blocker;

/**
 * A first password comes with the wallet's agreements, which are fetched into the evoke; the
 * password set moves the business on to its next step and closes the screen.
 */
public class SetupPwdPresenter extends AbstractWbxPresenter<SetupPwdApi> implements SetupPwdPresenterApi {
    private String password = StringX.empty();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetupPwdApi view = mViewAPI;
        // Without agreements nothing is fetched and the evoke is left unchanged.
        if (!view.isEnableAgreement()) return;
        getWePayApi().queryPayPasswordAgreements(view.getWbxBundle().getEvoke(), list -> {
            // The evoke is read again when the answer comes, so the copy starts from the evoke
            // current at that time.
            EvokeBO evoke = view.getWbxBundle().getEvoke();
            AgreementResultBean agreements = evoke.getPlusBO().getAgreementResultBean()
                    .copy(MapX.toMap(new Pair<>("agreementList", list)));
            // Each level is copied with one field changed: the list goes into a copy of the
            // agreement result, that into a copy of plusBO, that into a copy of the evoke, which
            // replaces the bundle's evoke.
            view.getWbxBundle().updateEvoke(evoke.copy(MapX.toMap(new Pair<>("plusBO",
                    evoke.getPlusBO().copy(MapX.toMap(new Pair<>("agreementResultBean", agreements)))))));
            view.setAgreementRichText(list);
        }, view.getWbxFailureHandler()::handleFailure);
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void onHttpPayPassword(Blocker clear) {
        SetupPwdApi view = mViewAPI;
        view.getWbxFailureHandler().handlerLoading(true);
        getWePayApi().setupPayPassword(view.getWbxBundle().getEvoke(), password, ok -> {
            view.getWbxFailureHandler().handlerLoading(false);
            view.getWbxController().nextBusiness();
            // the password is set: there is no going back to setting it
            ((Activity) getContext()).finish();
        }, failure -> {
            view.getWbxFailureHandler().handleFailure(failure);
            // Emptied so that the next entry counts as a first entry again.
            password = StringX.empty();
            clear.block();
            view.onFailureUi();
        });
    }

    @Override
    public void startNeedConfirmAgreementsPage() {
        EvokeBO evoke = mViewAPI.getWbxBundle().getEvoke();
        for (AgreementBean agreement : evoke.getPlusBO().getAgreementResultBean().getAgreementList()) {
            // Only the first agreement not yet confirmed opens; when all are confirmed, nothing
            // happens.
            if (agreement.isConfirm()) continue;
            Navigation.goAgreementPage((Activity) getContext(), evoke.getOriginEvokeCode(),
                    new BusinessNode(EvokeCode.AGREEMENT_CONFIRM, evoke), 1231, new Intent().putExtra("KEY_BEAN", agreement));
            return;
        }
    }

    @Override
    public void showAgreementShakeAnimation(View view) {
        // Moves the view up to 20 pixels to the right; CycleInterpolator(3) swings it back and
        // forth three times within the 400 ms.
        TranslateAnimation shake = new TranslateAnimation(0, 20, 0, 0);
        shake.setInterpolator(new CycleInterpolator(3));
        shake.setDuration(400);
        view.startAnimation(shake);
    }
}

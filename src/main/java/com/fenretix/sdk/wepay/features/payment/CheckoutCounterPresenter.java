/*
 * Keeps the checkout counter's state between server calls: which balance or card pays, and whether
 * a confirmation is in flight. onCreate and later syncs fetch the payment methods, choose the one
 * that pays and write the account into the bundle's evoke. The window label and the list mark then
 * follow. Password, code and face confirmations end in succeed or refused, and both reset the
 * in-flight flag. succeed reports SUCCESS and disposes the business controller; refused shows the
 * failure and lets the payer try again.
 */
package com.fenretix.sdk.wepay.features.payment;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Pair;

import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.features.AbstractWbxPresenter;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.PayAuthTypeBizProxy;
import com.fenretix.sdk.wepay.kernel.biz.bo.CheckPasswordType;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeBO;
import com.fenretix.sdk.wepay.kernel.biz.bo.PaymentAccountBO;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.function.Blocker;
import com.fenretix.utils.function.Consumer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The checkout counter's requests to the wallet server: what may pay (the balance and the bound
 * cards) and the payment confirmed by the password, a code or the face. A payment made tells
 * the app SUCCESS and ends the business; a refused one shows why and may be tried again.
 */
public class CheckoutCounterPresenter extends AbstractWbxPresenter<CheckoutCounterApi> implements CheckoutCounterPresenterApi {
    /**
     * Bound to the main looper, so work posted through getUIHandler runs on the UI thread whatever
     * thread posts it.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private boolean initialized;
    /**
     * True from sending a confirmation until its answer; checkPreCheckoutCounterConfirm returns
     * its negation, and the payment window's keyboard takes input only while that is true.
     */
    private boolean confirming;
    /**
     * Null until the first sync, and again after a sync whose list is empty.
     */
    private CardBean lastUsedCardBean;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckoutCounterApi view = mViewAPI;
        // With tip false no loading is shown; with reselect true the first listed method becomes
        // the one that pays, and the window label and drawer mark follow it once the list has
        // come.
        onHttpSyncPaymentMethodListData(view.getWbxBundle().getEvoke().getPayMode(), false, true, () -> {
            view.getPaymentWindowLayoutDelegate().postUpdatePaymentMethodLabel(lastUsedCardBean);
            view.getPaymentMethodDrawerLayoutDelegate().setLastPosition(lastUsedCardBean);
        });
    }

    @Override
    public Handler getUIHandler() {
        return uiHandler;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    @Override
    public CardBean getLastUsedCardBean() {
        return lastUsedCardBean;
    }

    @Override
    public void setLastUsedCardBean(CardBean card) {
        lastUsedCardBean = card;
    }

    @Override
    public boolean checkPreCheckoutCounterConfirm() {
        return !confirming;
    }

    @Override
    public void onHttpSyncPaymentMethodListData(PayAuthTypeBizProxy payMode, boolean tip, boolean reselect, Blocker then) {
        CheckoutCounterApi view = mViewAPI;
        if (tip) view.getWbxFailureHandler().handlerLoading(true);
        getWePayApi().queryPaymentMethods(view.getWbxBundle().getEvoke(), account -> {
            view.getWbxFailureHandler().handlerLoading(false);
            List<CardBean> cards = account.getCardList();
            // The choice is redone when asked, when none was made, or when its id is no longer
            // listed; otherwise the old object is kept, not the list's fresh copy. For example [A,
            // B] with B chosen keeps B, [A, C] moves to A, and an empty list gives null.
            if (reselect || lastUsedCardBean == null || find(cards, lastUsedCardBean) == null) {
                lastUsedCardBean = cards.isEmpty() ? null : cards.get(0);
            }
            EvokeBO evoke = view.getWbxBundle().getEvoke();
            // The evoke is replaced by a copy whose plusBO carries the fetched account, and later
            // confirmations send that evoke.
            view.getWbxBundle().updateEvoke(evoke.copy(MapX.toMap(new Pair<>("plusBO",
                    evoke.getPlusBO().copy(MapX.toMap(new Pair<>("paymentAccountBO", account)))))));
            if (then != null) then.block();
        }, view.getWbxFailureHandler()::handleFailure);
    }

    @Override
    public void onHttpQueryBindCardByTokenApi(CardBean card, Blocker then) {
        CheckoutCounterApi view = mViewAPI;
        view.getWbxFailureHandler().handlerLoading(true);
        getWePayApi().queryPaymentMethods(view.getWbxBundle().getEvoke(), account -> {
            view.getWbxFailureHandler().handlerLoading(false);
            // Matched by id, so a card whose id is null is never found and ends in the failure
            // below, where then does not run.
            CardBean bound = find(account.getCardList(), card);
            if (bound == null) {
                view.getWbxFailureHandler().handleFailure(new Failure("the card is no longer bound"));
                return;
            }
            lastUsedCardBean = bound;
            then.block();
        }, view.getWbxFailureHandler()::handleFailure);
    }

    @Override
    public void onHttpCheckoutCounterConfirm(Blocker clear) {
        confirm(null, clear);
    }

    @Override
    public void onHttpCheckoutCounterKaptchConfirm(Blocker clear) {
        confirm(null, clear);
    }

    @Override
    public void onHttpValidatePaymentPassword(Blocker clear) {
        CheckoutCounterApi view = mViewAPI;
        // Set before the request so the keyboard stops taking input until succeed or refused
        // resets it.
        confirming = true;
        view.getWbxFailureHandler().handlerLoading(true);
        EvokeBO evoke = view.getWbxBundle().getEvoke();
        getWePayApi().checkTradePassword(evoke, evoke.getPlusBO().getCurrentPaymentBO().getPassword(),
                ok -> succeed(), failure -> refused(failure, clear));
    }

    @Override
    public void postScanFacePaymentPhoto(String path) {
        String photo;
        try {
            // The whole file is read into memory and encoded without line breaks.
            photo = Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
        } catch (IOException e) {
            // A read failure shows the face retry dialog with the exception's message as its title
            // and no detail, and sends nothing.
            mViewAPI.showTryAgainScanFaceDialog(e.getMessage(), null);
            return;
        }
        // On a refusal the payment window comes back in, so the payer can try again.
        confirm(photo, () -> mViewAPI.getPaymentWindowLayoutDelegate().startWindowLayoutEnterPageAnimate(null, null));
    }

    @Override
    public void postBindNewBankCard(boolean replace) {
        CheckoutCounterApi view = mViewAPI;
        view.getWbxController().pushBusiness(Arrays.asList(EvokeCode.ADD_BANK_CARD, EvokeCode.CHECK_SMS,
                EvokeCode.ACCESS_EVOKE_RESULT), view.getWbxBundle().getEvoke().copy(MapX.toMap(
                new Pair<>("checkPwdType", CheckPasswordType.BIND_BANK_CARD)))).nextBusiness();
    }

    @Override
    public void checkOwnPaycodePaymentStatus(Consumer<CardBean> card) {
        // Without reselect the card already chosen stays while the server still lists it; the
        // consumer gets null if the list came back empty.
        onHttpSyncPaymentMethodListData(mViewAPI.getWbxBundle().getEvoke().getPayMode(), false, false,
                () -> card.accept(lastUsedCardBean));
    }

    /** Sends the payment: the password or code in the evoke, or facePhoto (base64) when not null. */
    private void confirm(String facePhoto, Blocker clear) {
        CheckoutCounterApi view = mViewAPI;
        confirming = true;
        view.getWbxFailureHandler().handlerLoading(true);
        getWePayApi().checkoutConfirm(view.getWbxBundle().getEvoke(), facePhoto, ok -> succeed(),
                failure -> refused(failure, clear));
    }

    private void succeed() {
        confirming = false;
        CheckoutCounterApi view = mViewAPI;
        view.getWbxFailureHandler().handlerLoading(false);
        view.getWbxBizActivityDelegate().onCallback(Status.SUCCESS, "");
        view.getWbxController().disposeBusinessController();
    }

    private void refused(Failure failure, Blocker clear) {
        confirming = false;
        CheckoutCounterApi view = mViewAPI;
        view.getWbxFailureHandler().handleFailure(failure);
        if (clear != null) clear.block();
        // In password mode the layout is drawn again, which also empties the password field.
        if (view.getWbxBundle().getEvoke().getPayMode().toWbxHttpServerStandardEnum() == PayAuthTypeBizProxy.PAY_PASSWORD) {
            view.getPaymentWindowLayoutDelegate().postVisibleLayoutByPayAuthType(view.getWbxBundle().getEvoke().getPayMode(), null);
        }
    }

    private static CardBean find(List<CardBean> cards, CardBean card) {
        for (CardBean c : cards) {
            // A null id on a listed card, or on the card looked for, never matches.
            if (c.getId() != null && c.getId().equals(card.getId())) return c;
        }
        return null;
    }
}

/*
 * Loads the bind-card agreements when created, keeps the entered card number and phone without
 * spaces, and submits them with the evoke. The server's answer becomes a CurrentPaymentBO marked
 * UNBIND inside a new plusBO, and an evoke carrying that plusBO goes into the bundle before the
 * controller moves on. Back from a redirect, the bound-card list is searched for that pending card
 * id.
 */
package com.fenretix.sdk.wepay.features.bank;

import android.os.Bundle;
import android.text.Editable;
import android.util.Pair;

import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.features.AbstractWbxPresenter;
import com.fenretix.sdk.wepay.kernel.biz.bo.BindCardStatus;
import com.fenretix.sdk.wepay.kernel.biz.bo.CurrentPaymentBO;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeBO;
import com.fenretix.utils.extentions.MapX;

/**
 * The card number and phone go to the wallet server, which sends the SMS code to the phone; the
 * card being bound (its id, phone, and whether it is a credit card that asks expiry and CVV) goes
 * into the evoke, and the business moves on to the SMS check.
 */
public class AddBankCardPresenter extends AbstractWbxPresenter<AddBankCardApi> implements AddBankCardPresenterApi {
    private String cardNumber = "";
    private String phone = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AddBankCardApi view = mViewAPI;
        view.onAgreementLayoutVisible(true);
        getWePayApi().queryBindCardAgreements(view.getWbxBundle().getEvoke(), view::onAgreementList,
                failure -> view.getWbxFailureHandler().handleFailure(failure));
    }

    @Override
    public void setAddBankCardNumber(Editable number) {
        // Spaces are removed, so "6222 0200" is sent as "62220200"; the phone below is treated the
        // same way.
        cardNumber = number.toString().replace(" ", "");
    }

    @Override
    public void setAddBankPhoneNumber(Editable phone) {
        this.phone = phone.toString().replace(" ", "");
    }

    @Override
    public void onHttpSubmitBindCardData() {
        AddBankCardApi view = mViewAPI;
        view.getWbxFailureHandler().handlerLoading(true);
        EvokeBO evoke = view.getWbxBundle().getEvoke();
        getWePayApi().applyBindCard(evoke, cardNumber, phone, data -> {
            view.getWbxFailureHandler().handlerLoading(false);
            // The answer must hold bindCardId as a string and bindCardCvv as a boolean. The phone
            // is the one entered here, not one the server returns.
            CurrentPaymentBO card = new CurrentPaymentBO(data.get("bindCardId").getAsString(), phone,
                    data.get("bindCardCvv").getAsBoolean(), BindCardStatus.UNBIND);
            // A plusBO with currentPaymentBO set is built through copy, then an evoke with that
            // plusBO. updateEvoke stores it in the bundle before nextBusiness, so the next
            // business can read the pending card from the bundle.
            view.getWbxBundle().updateEvoke(evoke.copy(MapX.toMap(new Pair<>("plusBO",
                    evoke.getPlusBO().copy(MapX.toMap(new Pair<>("currentPaymentBO", card)))))));
            view.getWbxController().nextBusiness();
        }, failure -> view.getWbxFailureHandler().handleFailure(failure));
    }

    @Override
    public void onHttpFetchBindCardResult(Class<?> page) {
        AddBankCardApi view = mViewAPI;
        EvokeBO evoke = view.getWbxBundle().getEvoke();
        // Reads the id stored by onHttpSubmitBindCardData, so a submit must have run first.
        String pending = evoke.getPlusBO().getCurrentPaymentBO().getBindCardId();
        getWePayApi().queryBindCards(evoke, cards -> {
            for (CardBean c : cards) {
                // Only a listed card with the same id moves the business on. If no card matches,
                // nothing happens and the screen stays.
                if (c.getId().equals(pending)) {
                    view.getWbxController().nextBusiness();
                    return;
                }
            }
        }, failure -> view.getWbxFailureHandler().handleFailure(failure));
    }
}

/*
 * Carries what a business gathers besides its owner: the card being worked on, the wallet's safety
 * state, agreements and the accounts to pay with. The four gathered parts start from defaults
 * rather than null, and copy replaces them.
 */
package com.fenretix.sdk.wepay.kernel.biz.bo;

import com.fenretix.sdk.wepay.domain.bean.AgreementResultBean;
import com.fenretix.sdk.wepay.domain.bean.PaymentModel;
import com.fenretix.sdk.wepay.domain.bean.WalletSafetyBean;

import java.io.Serializable;
import java.util.Map;

/** What a business gathers on its way: the wallet's owner and the card being worked on. */
public class EvokePlusBO implements Serializable, Cloneable {
    private UserBO userBO;
    /**
     * No card yet: empty id and phone, no CVV and a null status.
     */
    private CurrentPaymentBO currentPaymentBO = new CurrentPaymentBO("", "", false, null);
    private WalletSafetyBean walletSafe = new WalletSafetyBean();
    private AgreementResultBean agreementResultBean = new AgreementResultBean();
    private PaymentAccountBO paymentAccountBO = new PaymentAccountBO(PaymentModel.BANK_CARD, null);

    public EvokePlusBO(UserBO userBO) {
        this.userBO = userBO;
    }

    public UserBO getUserBO() {
        return userBO;
    }

    public CurrentPaymentBO getCurrentPaymentBO() {
        return currentPaymentBO;
    }

    public WalletSafetyBean getWalletSafe() {
        return walletSafe;
    }

    public AgreementResultBean getAgreementResultBean() {
        return agreementResultBean;
    }

    public PaymentAccountBO getPaymentAccountBO() {
        return paymentAccountBO;
    }

    /**
     * Clones shallowly, then sets the named fields by reflection, so the keys must be field names
     * here, such as walletSafe. A key that names no field, or a value of the wrong type, throws
     * IllegalArgumentException. The nested objects stay shared with the source.
     */
    public EvokePlusBO copy(Map<String, Object> fields) {
        try {
            return Copies.set((EvokePlusBO) clone(), fields);
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}

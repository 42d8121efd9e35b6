package com.fenretix.sdk.wepay.kernel.biz.bo;

import com.fenretix.sdk.wepay.interfaces.AuthType;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.PayAuthTypeBizProxy;

import java.io.Serializable;
import java.util.Map;

/**
 * One evoked business as its screens share it: the business the app evoked (authType and its
 * first screen, originEvokeCode), the token it came with, the wallet, why a password is asked for,
 * and the text the result screen shows. Immutable: copy(Map) gives a changed copy.
 */
public class EvokeBO implements Serializable, Cloneable {
    private AuthType authType;
    private EvokeCode originEvokeCode;
    private String token;
    private WalletPairBO wallet;
    private EvokePlusBO plusBO;
    private CheckPasswordType checkPwdType = CheckPasswordType.UNKNOWN;
    private String cashCounterResultLabel;
    /** How the payer confirms on the checkout counter, and how the order first asked it. */
    private PayAuthTypeBizProxy payMode = PayAuthTypeBizProxy.PAY_PASSWORD;
    private PayAuthTypeBizProxy originPayMode = PayAuthTypeBizProxy.PAY_PASSWORD;
    /** The device certificate's step the business is at. */
    private CertStatus certStatus = CertStatus.SAFE;
    /** The request code of the screen that started the business within the business. */
    private String requestId;

    public EvokeBO(AuthType authType, EvokeCode originEvokeCode, String token, WalletPairBO wallet, EvokePlusBO plusBO) {
        this.authType = authType;
        this.originEvokeCode = originEvokeCode;
        this.token = token;
        this.wallet = wallet;
        this.plusBO = plusBO;
    }

    public AuthType getAuthType() {
        return authType;
    }

    public EvokeCode getOriginEvokeCode() {
        return originEvokeCode;
    }

    public String getToken() {
        return token;
    }

    public WalletPairBO getWallet() {
        return wallet;
    }

    public EvokePlusBO getPlusBO() {
        return plusBO;
    }

    public CheckPasswordType getCheckPwdType() {
        return checkPwdType;
    }

    public String getCashCounterResultLabel() {
        return cashCounterResultLabel;
    }

    public PayAuthTypeBizProxy getPayMode() {
        return payMode;
    }

    public PayAuthTypeBizProxy getOriginPayMode() {
        return originPayMode;
    }

    public CertStatus getCertStatus() {
        return certStatus;
    }

    public EvokeBO copy(Map<String, Object> fields) {
        try {
            return Copies.set((EvokeBO) clone(), fields);
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}

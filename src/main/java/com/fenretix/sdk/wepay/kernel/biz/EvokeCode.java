package com.fenretix.sdk.wepay.kernel.biz;

/**
 * The SDK's businesses, each with the screen that runs it (by class name: a screen that is not in
 * the app cannot be started). The cash-counter ones are paid on the checkout counter.
 */
public enum EvokeCode {
    RECHARGE("features.payment.CheckoutCounterActivity", true),
    WITHHOLDING("features.payment.CheckoutCounterActivity", true),
    TRANSFER("features.payment.CheckoutCounterActivity", true),
    APP_PAY("features.payment.CheckoutCounterActivity", true),
    VALIDATE_PASSWORD("features.payment.CheckoutCounterActivity", false),
    ACCESS_CARDlIST("features.bank.OwnerBankCardListActivity", false),
    ACCESS_SAFETY("features.settings.SecuritySettingsActivity", false),
    ACCESS_OWN_PAYCODE("features.paycode.OwnPaycodeActivity", false),
    CHECK_PASSWORD("features.password.CheckPwdActivity", false),
    SETUP_PAY_PASSWORD("features.password.SetupPwdActivity", false),
    FIND_PAY_PASSWORD("features.password.RetrievePayPwdActivity", false),
    ADD_BANK_CARD("features.bank.AddBankCardActivity", false),
    CHECK_SMS("features.auth.AuthPhoneNumberActivity", false),
    AUTH_PERSON("features.auth.AuthPersonPortraitActivity", false),
    AUTH_USER("features.auth.AuthenticationActivity", false),
    VERIFY_CERT("features.cert.InstallCertActivity", false),
    USER_INFO("features.user.UserInfoActivity", false),
    AUTH_IDCARD_PIC("features.ocr.OcrIdCardUploadActivity", false),
    AGREEMENT_CONFIRM("features.agreement.AgreementActivity", false),
    ACCESS_EVOKE_RESULT("features.WbxResultActivity", false);

    private final String screen;
    private final boolean cashCounter;

    EvokeCode(String screen, boolean cashCounter) {
        this.screen = screen;
        this.cashCounter = cashCounter;
    }

    public boolean isCashCounterBiz() {
        return cashCounter;
    }

    /** The screen of this business, or null when it is not in the app. */
    public Class<?> getScreen() {
        try {
            return Class.forName("com.fenretix.sdk.wepay." + screen);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}

package com.fenretix.sdk.wepay.kernel.biz;

/**
 * The SDK's businesses, each with its title and the screen that runs it (by class name: a screen that is not in
 * the app cannot be started). The cash-counter ones are paid on the checkout counter.
 */
public enum EvokeCode {
    RECHARGE("Top up", "features.payment.CheckoutCounterActivity", true),
    WITHHOLDING("Withdraw", "features.payment.CheckoutCounterActivity", true),
    TRANSFER("Transfer", "features.payment.CheckoutCounterActivity", true),
    APP_PAY("Pay", "features.payment.CheckoutCounterActivity", true),
    VALIDATE_PASSWORD("Confirm the payment", "features.payment.CheckoutCounterActivity", false),
    ACCESS_CARDlIST("My bank cards", "features.bank.OwnerBankCardListActivity", false),
    ACCESS_SAFETY("Security settings", "features.settings.SecuritySettingsActivity", false),
    AUTO_CHECK_CER("Digital certificate", "features.cert.InstallCertActivity", false),
    ACCESS_OWN_PAYCODE("Payment code", "features.paycode.OwnPaycodeActivity", false),
    CHECK_PASSWORD("Verify your identity", "features.password.CheckPwdActivity", false),
    SETUP_PAY_PASSWORD("Set the payment password", "features.password.SetupPwdActivity", false),
    FIND_PAY_PASSWORD("Retrieve the payment password", "features.password.RetrievePayPwdActivity", false),
    ADD_BANK_CARD("Add a bank card", "features.bank.AddBankCardActivity", false),
    CHECK_SMS("Verify the phone number", "features.auth.AuthPhoneNumberActivity", false),
    AUTH_PERSON("Face verification", "features.auth.AuthPersonPortraitActivity", false),
    AUTH_USER("Identity authentication", "features.auth.AuthenticationActivity", false),
    VERIFY_CERT("Digital certificate", "features.cert.InstallCertActivity", false),
    USER_INFO("Real-name information", "features.user.UserInfoActivity", false),
    AUTH_IDCARD_PIC("Upload the ID card", "features.ocr.OcrIdCardUploadActivity", false),
    AGREEMENT_CONFIRM("Agreements", "features.agreement.AgreementActivity", false),
    ACCESS_EVOKE_RESULT("Result", "features.WbxResultActivity", false);

    private final String label;
    private final String screen;
    private final boolean cashCounter;

    EvokeCode(String label, String screen, boolean cashCounter) {
        this.label = label;
        this.screen = screen;
        this.cashCounter = cashCounter;
    }

    /** The title of the business's screen. */
    public String getLabel() {
        return label;
    }

    public boolean isCashCounterBiz() {
        return cashCounter;
    }

    /** The screens of this business that are in the app. */
    @SuppressWarnings("unchecked")
    public Class<? extends android.app.Activity>[] getClasses() {
        Class<?> screen = getScreen();
        return screen == null ? new Class[0] : new Class[]{screen};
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

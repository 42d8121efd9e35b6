package com.fenretix.sdk.wepay.features.paycode;

import com.fenretix.utils.function.Blocker;

/** The payment code screen's presenter: which page shows, the code batches, opening and closing the code. */
public interface OwnPaycodePresenterApi {
    OwnPaycodeApi getViewAPI();

    /** Shows the codes kept, or asks the server for a batch (or to open the payment code). */
    void postDisplayLayout();

    /** postDisplayLayout when the network is there. */
    void postAvailableNetworkWithDisplayLayout();

    /** Asks a new batch, then shows it. */
    void postPaycodeGenerate();

    /** Asks a new batch; in the background the page stays as it is. */
    void postPaycodeGenerate(boolean background);

    int getPaycodeCountByNonUsageWithNonInvalid();

    /** Forgets the kept codes, then runs then. */
    void deleteTableWithRefreshOwnPaycode(Blocker then);

    /** Opens the payment code: the pay password is checked first. */
    void launchCheckPasswordBusiness();

    /** Pays the order a merchant made from the code with the order's token. */
    void launchAppPayBusiness(String token);

    void showPaycodeCloseAlertDialog();

    /** Asks for password-free pay unless turned on or declined with "no reminder" in the last 30 days. */
    void checkAuthFreePassword();

    void addMarkFreePasswordAuthOpenTimestamp(boolean auth30Day);
}

/*
 * Declares what a screen calls to show or hide a loading overlay, report a Failure and ask a
 * two-choice question. The setup consumer receives the dialog before it is shown, so it can set
 * the listeners and the colour.
 */
package com.fenretix.sdk.wepay.platform.app.delegate;

import com.fenretix.sdk.wepay.platform.Alert2ChooseDialog;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.utils.function.Consumer;

/** Shows the screen's waiting, its failures and its two-choice questions. */
public interface WbxFailureHandlerActivityDelegate extends MixinActivityDelegate {
    void handlerLoading(boolean show);

    boolean isLoading();

    void handleFailure(Failure failure);

    void postShowAlertDialog(String msg, String negative, String positive, Consumer<Alert2ChooseDialog> setup);
}

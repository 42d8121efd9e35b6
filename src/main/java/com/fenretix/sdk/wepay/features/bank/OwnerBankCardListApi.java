package com.fenretix.sdk.wepay.features.bank;

import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;

/** The bank card list screen. */
public interface OwnerBankCardListApi extends AbstractWbxMixinDelegateViewApi {
    /** The placeholder instead of the list (no card bound). */
    void onShowPlaceholderView(boolean visible);
}

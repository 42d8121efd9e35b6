package com.fenretix.sdk.wepay.features.bank;

import androidx.recyclerview.widget.RecyclerView;

/** Fetches the wallet's bank cards into the list's adapter. */
public interface OwnerBankCardListPresenterApi {
    RecyclerView.Adapter<?> getAdapter();

    void onHttpFetchAllCardList();
}

/*
 * Fetches the evoke's bound cards while showing loading, and puts them into a private adapter that
 * the screen gets from getAdapter. An empty answer shows the placeholder.
 */
package com.fenretix.sdk.wepay.features.bank;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.features.AbstractWbxPresenter;

import java.util.ArrayList;
import java.util.List;

/** Lists the cards bound to the evoke's wallet; with none the placeholder shows. */
public class OwnerBankCardListPresenter extends AbstractWbxPresenter<OwnerBankCardListApi> implements OwnerBankCardListPresenterApi {
    /**
     * Made once with the presenter, so the screen can attach it before any fetch, and each fetch
     * refills the same list.
     */
    private final CardAdapter adapter = new CardAdapter();

    @Override
    public RecyclerView.Adapter<?> getAdapter() {
        return adapter;
    }

    @Override
    public void onHttpFetchAllCardList() {
        OwnerBankCardListApi view = mViewAPI;
        view.getWbxFailureHandler().handlerLoading(true);
        getWePayApi().queryBindCards(view.getWbxBundle().getEvoke(), cards -> {
            view.getWbxFailureHandler().handlerLoading(false);
            // Cleared before adding, so repeated fetches replace the list instead of appending
            // duplicates.
            adapter.cards.clear();
            adapter.cards.addAll(cards);
            adapter.notifyDataSetChanged();
            // Shown when zero cards came back and hidden otherwise, so it also hides again after a
            // later non-empty fetch.
            view.onShowPlaceholderView(cards.isEmpty());
        }, failure -> view.getWbxFailureHandler().handleFailure(failure));
    }

    private static final class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<CardBean> cards = new ArrayList<>();

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wbx_sdk_item_bank_card, parent, false);
            // An anonymous subclass, because RecyclerView.ViewHolder is abstract. Binding looks up
            // the row's text view each time.
            return new RecyclerView.ViewHolder(v) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(R.id.card_name)).setText(cards.get(position).getLabelName());
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }
    }
}

/*
 * Lists the payment methods as plain text rows, prefixing a check mark to the row whose id matches
 * the one that pays, and passes a tapped row's card to the listener.
 */
package com.fenretix.sdk.wepay.features.payment;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenretix.sdk.wepay.domain.bean.CardBean;

import java.util.ArrayList;
import java.util.List;

/** The balance and the cards that may pay, the one that pays marked. */
public class PaymentMethodListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(CardBean item);
    }

    private final List<CardBean> data = new ArrayList<>();
    /**
     * Only the id is kept, so the mark follows a card across fresh objects from the server.
     */
    private String lastId;
    private OnItemClickListener listener;

    public List<CardBean> getData() {
        return data;
    }

    public void setData(List<CardBean> cards) {
        // Appends: entries already there stay, so the same card given twice shows twice.
        data.addAll(cards);
        notifyDataSetChanged();
    }

    public void setLastPosition(CardBean card) {
        // null clears the mark.
        lastId = card != null ? card.getId() : null;
        notifyDataSetChanged();
    }

    /** null: taps do nothing. */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView tv = new TextView(parent.getContext());
        // 16 dp in pixels, truncated: density 2.0 gives 32, density 1.5 gives 24.
        int pad = (int) (16 * parent.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(tv) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CardBean card = data.get(position);
        // A card with a null id is never marked, even while lastId is null too.
        boolean last = card.getId() != null && card.getId().equals(lastId);
        ((TextView) holder.itemView).setText((last ? "✓ " : "") + card.getLabelName());
        holder.itemView.setOnClickListener(v -> {
            // The listener is read at tap time, so one set after the rows were bound still takes
            // the taps.
            if (listener != null) listener.onItemClick(card);
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}

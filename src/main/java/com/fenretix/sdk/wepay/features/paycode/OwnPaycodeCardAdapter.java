/*
 * Shows a list of ItemEntity rows, each a card or the add row, with one layout for both. The
 * adapter holds the chosen card and compares it with equals to put a tick before that card's
 * label. A click on a card makes it the chosen one and rebinds every row; the click listener then
 * gets the row's entity, card or add row alike.
 */
package com.fenretix.sdk.wepay.features.paycode;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.network.WbxImageLoader;
import com.fenretix.utils.function.Consumer;

import java.util.ArrayList;
import java.util.List;

/** The card picker's rows: the cards (type 0, the chosen one ticked) and the row that adds a card (type 1). */
public class OwnPaycodeCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** A row: a card, or ADD_ITEM. */
    public static final class ItemEntity {
        /**
         * Wraps null; any entity whose value is null is typed and shown as the add row, not only
         * this one.
         */
        public static final ItemEntity ADD_ITEM = new ItemEntity(null);
        private final CardBean value;

        private ItemEntity(CardBean value) {
            this.value = value;
        }

        public static ItemEntity wrap(CardBean cardBean) {
            return new ItemEntity(cardBean);
        }

        public CardBean getValue() {
            return value;
        }
    }

    private final WbxImageLoader mImageLoader;
    private CardBean mChecked;
    /**
     * setData keeps the given list itself; the adapter makes no copy of it.
     */
    private List<ItemEntity> mData = new ArrayList<>();
    private Consumer<ItemEntity> mItemClickListener;

    public OwnPaycodeCardAdapter(WbxImageLoader imageLoader, CardBean checked) {
        mImageLoader = imageLoader;
        mChecked = checked;
    }

    public void setItemClickListener(Consumer<ItemEntity> listener) {
        mItemClickListener = listener;
    }

    public void setData(List<ItemEntity> data) {
        mData = data;
        notifyDataSetChanged();
    }

    /** 0 for a card, 1 for the add row. */
    public int getItemType(Object value) {
        // null is not a CardBean, so a null value gives 1.
        return value instanceof CardBean ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(mData.get(position).getValue());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both view types use the same layout; only the text set on bind differs.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wbx_sdk_item_bank_card, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemEntity entity = mData.get(position);
        TextView name = holder.itemView.findViewById(R.id.card_name);
        CardBean card = entity.getValue();
        if (card != null) {
            // The tick shows only when the card equals the chosen card, which is the constructor's
            // card until a click changes it.
            name.setText((card.equals(mChecked) ? "✓ " : "") + card.getLabelName(name.getContext(), false));
        } else {
            name.setText(R.string.wbx_sdk_add_bank_card);
        }
        holder.itemView.setOnClickListener(v -> {
            if (card != null) {
                mChecked = card;
                // Rebinds all rows so the tick leaves the old card and shows on the new one.
                notifyDataSetChanged();
            }
            // Runs after the choice has changed, and for the add row too.
            if (mItemClickListener != null) mItemClickListener.accept(entity);
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}

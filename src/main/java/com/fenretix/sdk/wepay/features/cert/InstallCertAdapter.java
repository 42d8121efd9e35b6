/*
 * Shows a mixed list. Certificate items bind to a row with the device name and creation time, and
 * any other object becomes a progress-bar footer whose visibility follows setBottomFooterVisible.
 * Item clicks report the holder's current position and the bean.
 */
package com.fenretix.sdk.wepay.features.cert;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.CertItemBean;

import java.util.ArrayList;
import java.util.List;

/** The wallet's certificates (view type 1), and at the end a footer (any other item, type 2) while more are to load. */
public class InstallCertAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int pos, CertItemBean bean);
    }

    /**
     * setData replaces this with the caller's list, so getData returns that same list. Changes
     * made through it need a notify call before they show.
     */
    private List<Object> mData = new ArrayList<>();
    private boolean mBottomFooterVisible;
    private OnItemClickListener mListener;

    public List<Object> getData() {
        return mData;
    }

    public void setData(List<Object> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void setBottomFooterVisible(boolean visible) {
        mBottomFooterVisible = visible;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position) instanceof CertItemBean ? 1 : 2;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = viewType == 1
                ? LayoutInflater.from(parent.getContext()).inflate(R.layout.wbx_sdk_item_bank_card, parent, false)
                : new ProgressBar(parent.getContext());
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = mData.get(position);
        if (item instanceof CertItemBean) {
            CertItemBean bean = (CertItemBean) item;
            ((TextView) holder.itemView.findViewById(R.id.card_name)).setText(bean.getDeviceName() + " " + bean.getCreateTime());
            holder.itemView.setOnClickListener(v -> {
                // The position is read at click time, so after rows above it are removed the click
                // still reports the current index. It can be -1 (NO_POSITION) while the layout is
                // changing.
                if (mListener != null) mListener.onItemClick(holder.getAdapterPosition(), bean);
            });
        } else {
            // Every non-certificate row follows the one flag, so with two footer markers both show
            // or hide together.
            holder.itemView.setVisibility(mBottomFooterVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}

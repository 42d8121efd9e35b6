package com.jallalia.lib.framework.widget.adapter;

import android.content.Context;
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate;
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder;
import java.util.List;

/**
 * A MultiItemTypeAdapter with a single kind of row: every item is drawn from layoutId by convert.
 * Java, as its subclasses override convert with the holder nullable or not.
 */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {

    protected final int mLayoutId;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        super(context, datas);
        mLayoutId = layoutId;
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return mLayoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T t, int position) {
                CommonAdapter.this.convert(holder, t, position);
                onItemClick(holder, t, position);
            }
        });
    }

    protected abstract void convert(ViewHolder holder, T t, int position);

    /** Called as each row is bound, after convert: a subclass sets the row's own clicks here. */
    protected void onItemClick(ViewHolder holder, T t, int position) {
    }

    /** What the rows report to the screen (a member grid: the id of its add or remove entry). */
    public CallBack mCallBack;

    public interface CallBack {
        void onCallBack(Long id);
    }
}

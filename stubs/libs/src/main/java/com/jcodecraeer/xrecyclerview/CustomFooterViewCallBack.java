// Stand-in for XRecyclerView (com.jcodecraeer.xrecyclerview), written for this app: told about the load-more
// states when the app gives XRecyclerView its own footer view.
package com.jcodecraeer.xrecyclerview;

import android.view.View;

public interface CustomFooterViewCallBack {

    void onLoadingMore(View yourFooterView);

    void onLoadMoreComplete(View yourFooterView);

    void onSetNoMore(View yourFooterView, boolean noMore);
}

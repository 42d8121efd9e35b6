/*
 * Shows and hides the checkout counter's list of payment methods and owns the adapter that lists
 * them. The drawer view is set only in onActivityInitView, which must run before either show or
 * hide call.
 */
package com.fenretix.sdk.wepay.features.payment;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.utils.function.Blocker;

/** The list of what may pay, shown in place of the payment window. Its comings and goings are shown at once. */
public class PaymentMethodDrawerLayoutDelegateImpl implements PaymentMethodDrawerLayoutDelegate {
    /**
     * Created with the delegate, so a card can be marked through setLastPosition even before the
     * list view is attached.
     */
    private final PaymentMethodListAdapter adapter = new PaymentMethodListAdapter();
    private View drawer;

    @Override
    public void onActivityInitView(Activity a) {
        drawer = a.findViewById(R.id.payment_method_drawer_layout);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(a));
        list.setAdapter(adapter);
    }

    @Override
    public PaymentMethodListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setLastPosition(CardBean card) {
        adapter.setLastPosition(card);
    }

    @Override
    public void startDrawerLayoutEnterPageAnimate(Blocker start, Blocker end) {
        if (start != null) start.block();
        // start and end both run at once around the visibility change, so end runs before anything
        // has been drawn.
        drawer.setVisibility(View.VISIBLE);
        if (end != null) end.block();
    }

    @Override
    public void startDrawerLayoutLeavePageAnimate(Blocker start, Blocker end) {
        if (start != null) start.block();
        drawer.setVisibility(View.GONE);
        if (end != null) end.block();
    }
}

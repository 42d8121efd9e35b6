package com.jallalia.lib.red.presenter;

import com.jallalia.lib.red.bean.BeanBillV2;

import java.util.List;

/**
 * The bill list of the mo wallet and what BillPresenter tells it; a screen overrides what it shows.
 * Java, so that screens may take the list and message as nullable or not.
 */
public interface BillContract {
    interface View {
        /** A page of bills. */
        default void renderBillList(List<BeanBillV2> list) {
        }

        default void renderBillFail(String msg) {
        }

        /** The bill billId was deleted, or all of them (allDel). */
        default void renderBillDel(Long billId, boolean allDel) {
        }
    }
}

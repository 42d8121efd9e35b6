package com.jallalia.lib.red.presenter;

import com.jallalia.lib.red.bean.BeanMoRedRecode;
import com.jallalia.lib.red.bean.BeanSXStatistics;
import com.jallalia.lib.red.bean.BeanSxBill;
import com.jallalia.lib.red.bean.BeanSxTransferInfo;

import java.util.List;

/**
 * The bill screens of the wallets (list, detail, balance history) and what NewBillPresenter tells
 * them; a screen overrides what it shows. Java, so that screens may take the lists as List or
 * MutableList.
 */
public interface NewBillContract {
    interface View {
        /** A page of bills. */
        default void renderSxBillList(List<BeanSxBill> msg) {
        }

        default void renderBillFail(String msg) {
        }

        /** One bill, read in full. */
        default void renderSxBill(BeanSxBill data) {
        }

        default void renderSxBillFail(String msg) {
        }

        /** A transfer's details. */
        default void renderSxTransfer(BeanSxTransferInfo data) {
        }

        /** The bill id was deleted. */
        default void renderSxBillDel(String id) {
        }

        default void renderSxDelFail(String msg) {
        }

        /** The red packet totals of the first wallet, and of the mo wallet. */
        default void renderRedStatistics(BeanSXStatistics data) {
        }

        default void renderMoRedStatistics(BeanMoRedRecode data) {
        }
    }
}

package com.jallalia.lib.red.presenter;

import com.jallalia.lib.red.bean.BeanWalletRed;

import java.util.List;

/**
 * The first wallet's red packet records and what WalletRedPresenter tells their screens; a screen
 * overrides what it shows. Java, like BillContract, so that each screen takes only what it needs.
 */
public interface WalletRedContract {
    interface View {
        /** The sum (fen) and number of the packets of the list. */
        default void renderMoneyCount(int total, int count) {
        }

        /** A page of records. */
        default void renderWalletRedList(List<BeanWalletRed> msg) {
        }

        default void renderWalletRedFail(String msg) {
        }

        /** The record redId was deleted, or all of them (allDel). */
        default void renderRedRecordDeleted(Long redId, boolean allDel) {
        }
    }
}

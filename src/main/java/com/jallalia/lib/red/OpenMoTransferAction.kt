/*
 * Opens NewReceiptDetailActivity for orderNo with the stored status, always passing true as the
 * fourth argument.
 */
package com.jallalia.lib.red

import android.app.Activity

import com.jallalia.lib.red.ui.wallet.transfer.NewReceiptDetailActivity

internal class OpenMoTransferAction(
    private val context: Activity,
    private val orderNo: String,
    private val status: Int
) : () -> Unit {
    override fun invoke() {
        NewReceiptDetailActivity.go(context, orderNo, status, true)
    }
}

/*
 * Opens NewSingleCoinsRedInfoActivity for the given redNo when invoked, always passing 0 as the
 * third argument.
 */
package com.jallalia.lib.red

import android.app.Activity

import com.jallalia.lib.red.ui.wallet.red.NewSingleCoinsRedInfoActivity

internal class OpenMoRedDetailAction(
    private val context: Activity,
    private val redNo: String
) : () -> Unit {
    override fun invoke() {
        NewSingleCoinsRedInfoActivity.go(context, redNo, 0)
    }
}

/*
 * Builds the navigation directions from the login-verify screen to the pay-password screen. The
 * companion factory wraps type in a private data class, which reports the action id and places
 * type in a Bundle under the key "type".
 */
package com.jallalia.lib.red.ui.wallet.setting.paypwd

import android.os.Bundle

import androidx.navigation.NavDirections

import com.jallalia.lib.red.R

class PayLoginVerifyFragmentDirections private constructor() {

    private data class ActionPayLoginVerifyFragmentToPayPwdFragment(
            val type: Int = 0
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_payLoginVerifyFragment_to_payPwdFragment

        /**
         * A new Bundle is built on each call; type 3 yields a bundle holding "type" = 3.
         */
        override fun getArguments(): Bundle = Bundle().apply {
                putInt("type", type)
            }
    }

    companion object {
        fun actionPayLoginVerifyFragmentToPayPwdFragment(type: Int = 0): NavDirections = ActionPayLoginVerifyFragmentToPayPwdFragment(type)
    }
}

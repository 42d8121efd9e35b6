/*
 * Provides the no-argument navigation action that moves from step 2 to step 3.
 */
package com.jallalia.lib.red.ui.wallet.setting.findpwd

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.jallalia.lib.red.R

/**
 * The private constructor leaves the companion factory as the only way in.
 */
class FindPwdStep2FragmentDirections private constructor() {
    companion object {
        fun actionFindPwdStep2FragmentToFindPwdStep3Fragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_findPwdStep2Fragment_to_findPwdStep3Fragment)
    }
}

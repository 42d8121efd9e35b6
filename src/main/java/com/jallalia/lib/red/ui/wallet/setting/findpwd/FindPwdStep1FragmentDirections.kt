/*
 * Supplies the navigation action from step one to step two of finding the pay password. The
 * private constructor leaves only the companion factory usable.
 */
package com.jallalia.lib.red.ui.wallet.setting.findpwd

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.jallalia.lib.red.R

class FindPwdStep1FragmentDirections private constructor() {

    companion object {
        fun actionFindPwdStep1FragmentToFindPwdStep2Fragment(): NavDirections = ActionOnlyNavDirections(R.id.action_findPwdStep1Fragment_to_findPwdStep2Fragment)
    }

}

/*
 * Builds the navigation action from the bind or unbind screen to the add bank card screen, which
 * carries no arguments.
 */
package com.jallalia.lib.red.ui.mowallet.bank

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.jallalia.lib.red.R

class BindOrUnbindBankFragmentDirections private constructor() {
  companion object {
    fun actionBindOrUnbindBankFragmentToAddBankCardFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_bindOrUnbindBankFragment_to_addBankCardFragment)
  }
}

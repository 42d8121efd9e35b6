/*
 * Navigation directions for AddBankCardFragment; the private constructor leaves only the companion
 * factory for its ChooseBankCardFragment action.
 */
package com.jallalia.lib.red.ui.mowallet.bank

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.jallalia.lib.red.R

class AddBankCardFragmentDirections private constructor() {
  companion object {
    fun actionAddBankCardFragmentToChooseBankCardFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_addBankCardFragment_to_chooseBankCardFragment)
  }
}

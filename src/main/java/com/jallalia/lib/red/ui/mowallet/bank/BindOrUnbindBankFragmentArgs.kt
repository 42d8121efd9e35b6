package com.jallalia.lib.red.ui.mowallet.bank

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The arguments of BindOrUnbindBankFragment: the card to unbind (bankId) and the type (0 check the
 * pay password and add a card, 1 unbind).
 */
public data class BindOrUnbindBankFragmentArgs(
  public val bankId: Long,
  public val type: Int = 0
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("bankId", this.bankId)
    result.putInt("type", this.type)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): BindOrUnbindBankFragmentArgs {
      bundle.setClassLoader(BindOrUnbindBankFragmentArgs::class.java.classLoader)
      if (!bundle.containsKey("bankId")) {
        throw IllegalArgumentException("Required argument \"bankId\" is missing and does not have an android:defaultValue")
      }
      return BindOrUnbindBankFragmentArgs(bundle.getLong("bankId"),
        if (bundle.containsKey("type")) bundle.getInt("type") else 0)
    }
  }
}

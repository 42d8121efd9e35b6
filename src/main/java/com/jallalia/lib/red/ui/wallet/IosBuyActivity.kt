package com.jallalia.lib.red.ui.wallet

import com.jallalia.lib.red.ui.wallet.recharge.RechargeActivity

/** The wallet home's top-up screen, which UserWalletActivity opens under this name. */
typealias IosBuyActivity = RechargeActivity

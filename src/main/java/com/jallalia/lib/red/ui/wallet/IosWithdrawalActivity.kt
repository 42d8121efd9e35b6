package com.jallalia.lib.red.ui.wallet

import com.jallalia.lib.red.ui.wallet.withdraw.WithdrawActivity

/** The wallet home's withdrawal screen, which UserWalletActivity opens under this name. */
typealias IosWithdrawalActivity = WithdrawActivity

package com.jallalia.lib.red.bean

import java.io.Serializable

/**
 * The mo wallet's config of one kind (/mo_wallet/config, config_type 1 top-up, 2 withdrawal): the
 * tip each screen shows and the cards it may use; a withdrawal's fee (withdrawServiceCharge the
 * rate, withdrawCoverCharge the least fee in fen) and the most that may be taken out (withdrawMoney,
 * in fen).
 */
class BeanWalletConfig(
    var rechargeConfig: RechargeConfig = RechargeConfig(),
    var withDrawConfig: WithDrawConfig = WithDrawConfig()
) : Serializable {

    class RechargeConfig(
        var tip: String = "",
        var bankList: MutableList<BeanMoBankCard>? = null
    ) : Serializable

    class WithDrawConfig(
        var tip: String = "",
        var bankList: MutableList<BeanMoBankCard>? = null,
        var withdrawServiceCharge: Double = 0.0,
        var withdrawCoverCharge: Int = 0,
        var withdrawMoney: Int = 0
    ) : Serializable
}

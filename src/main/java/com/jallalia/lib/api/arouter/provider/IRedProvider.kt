package com.jallalia.lib.api.arouter.provider

/** What the wallet module offers the others: VIP experience days as a reward (a share, an invite). */
interface IRedProvider {
    fun addVipExperience(days: Int)
}

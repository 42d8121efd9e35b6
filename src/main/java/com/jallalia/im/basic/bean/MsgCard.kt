package com.jallalia.im.basic.bean

/**
 * The body of a contact card: the user it shows, with the name, icon and account the card
 * carries; number_type 1 for a premium account number, concealAccount 1 when the user hides the
 * account.
 */
class MsgCard(
    var userId: Long = 0,
    var nickname: String? = "",
    var usericon: String? = "",
    var account: String? = "",
    var number_type: Int = 0,
    var concealAccount: Int = 0
)

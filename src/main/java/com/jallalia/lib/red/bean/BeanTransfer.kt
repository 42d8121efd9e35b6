package com.jallalia.lib.red.bean

/**
 * A transfer just paid, for the chat to show: its order number, status (0 waiting), the chat it
 * goes to, the payee's real name, the amount in fen, whether it is of the new kind and whether it
 * was paid from the mo wallet.
 */
class BeanTransfer(
    val no: String,
    val status: Int,
    val chatId: Long,
    val realName: String,
    val amount: Int,
    val isNew: Boolean,
    val isMoTransfer: Boolean = false
)

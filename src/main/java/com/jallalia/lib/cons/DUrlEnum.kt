package com.jallalia.lib.cons

/**
 * The address types HttpCons counts failures for; NONE is a URL of none of them.
 */
enum class DUrlEnum {
    short_, alipay, offline, openApi, ourPay, socket, analysis, saveMoney, longService, unite, newPay, NONE
}

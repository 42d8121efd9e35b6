package com.jallalia.module.im.send.renew

/**
 * The renewer of the types that name no file: the body goes again as it is.
 */
class IUnknowRenew(msg: String) : IRenew(msg) {
    override fun startMake() {
        back?.invoke(true)
    }
}

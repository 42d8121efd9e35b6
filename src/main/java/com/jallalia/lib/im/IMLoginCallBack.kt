package com.jallalia.lib.im

/**
 * The result of IMManager.login: onSuccess once the websocket auth succeeded, onError with the
 * code when it failed; onAlreadySuccess when already signed in and onAuthIng when a sign-in is
 * under way, both of which end this attempt.
 */
interface IMLoginCallBack {
    fun onError(code: Int, msg: String)
    fun onSuccess()
    fun onAlreadySuccess() {}
    fun onAuthIng() {}
}

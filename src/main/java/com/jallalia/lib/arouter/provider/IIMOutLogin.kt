package com.jallalia.lib.arouter.provider

/**
 * What the screens do when the account is signed out.
 */
interface IIMOutLogin {

    /**
     * Closes every screen but the login screen.
     */
    fun finishOtherActivity()
}

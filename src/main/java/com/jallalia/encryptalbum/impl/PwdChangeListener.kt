package com.jallalia.encryptalbum.impl

/** What the password input (AlbumNumPwdFragment) tells its screen. */
interface PwdChangeListener {
    /** A password was set or changed. */
    fun setPwdSuccess()

    /** AlbumPwdActivity.TYPE_PWD_*: set, change, enter or close. */
    fun curPwdType(): Int

    fun useGesturePwd()

    fun useNumberPwd()

    /** The user forgot the password: SMS verification. */
    fun forgetPwd()

    /** Too many wrong passwords: the password is void. */
    fun setPwdInvalid()

    fun isPwdVerified(): Boolean

    /** The entered password was right (true) or wrong. */
    fun setPwdVerified(verified: Boolean)
}

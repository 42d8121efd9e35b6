package com.jallalia.lib.utlis

/**
 * Custom exception class that includes error code and message.
 *
 * @param code The error code.
 * @param msg The error message.
 * @param cause The cause of the exception may be null.
 */
abstract class BaseError(
    val code:Int = DEFAULT_ERROR_CODE,
    val msg:String = "",
    cause: Throwable? = null
) : Exception(msg, cause) {

    companion object {
        const val DEFAULT_ERROR_CODE = -1
    }

    override fun toString(): String {
        return "BaseError(code=$code, msg='$msg')"
    }
}

/*
 * Concrete BaseError that BuglyHelper posts as a caught exception.
 */
package com.jallalia.lib.utlis

class BuglyReportError(
    code: Int = BaseError.DEFAULT_ERROR_CODE,
    msg: String = "",
    cause: Throwable? = null
) : BaseError(code, msg, cause)

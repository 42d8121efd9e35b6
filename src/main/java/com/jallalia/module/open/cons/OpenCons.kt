package com.jallalia.module.open.cons

/** The error codes a web page hears from the open platform's requests (IWebCallBack.onFail). */
object OpenCons {
    const val ERROR_CODE_TYPE_JSON = -101
    const val ERROR_CODE_TYPE_KEY_EMPTY = -102
    const val ERROR_CODE_TYPE_PARAM_EMPTY = -103
    const val ERROR_CODE_TYPE_CANCEL = -104
    const val ERROR_CODE_TYPE_NET = -105
}

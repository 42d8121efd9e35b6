package com.jallalia.lib.red.bean

/**
 * What the Alipay SDK's authV2 answered: resultStatus 9000 done, memo the reason; result holds
 * key=value pairs joined by '&', of which result_code (200 authorised) and auth_code. removeBrackets
 * drops the quotes around a value.
 */
class AuthResult(rawResult: Map<String, String>?, removeBrackets: Boolean) {
    val resultStatus: String = rawResult?.get("resultStatus") ?: ""
    val result: String = rawResult?.get("result") ?: ""
    val memo: String = rawResult?.get("memo") ?: ""
    val resultCode: String
    val authCode: String

    init {
        val values = result.split("&").mapNotNull {
            val i = it.indexOf('=')
            if (i < 0) null else it.substring(0, i) to it.substring(i + 1).let { v ->
                if (removeBrackets) v.removePrefix("\"").removeSuffix("\"") else v
            }
        }.toMap()
        resultCode = values["result_code"] ?: ""
        authCode = values["auth_code"] ?: ""
    }

    override fun toString(): String = "resultStatus={$resultStatus};memo={$memo};result={$result}"
}

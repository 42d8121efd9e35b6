package com.jallalia.lib.red.bean

/**
 * What the Alipay SDK's payV2 answered: resultStatus 9000 paid, 6001 the user left it unpaid; result the
 * signed text to verify, memo the reason.
 */
class PayResult(rawResult: Map<String, String>?) {
    val resultStatus: String = rawResult?.get("resultStatus") ?: ""
    val result: String = rawResult?.get("result") ?: ""
    val memo: String = rawResult?.get("memo") ?: ""

    val isSuccess: Boolean
        get() = resultStatus == "9000"

    val isCanceled: Boolean
        get() = resultStatus == "6001"

    override fun toString(): String = "resultStatus={$resultStatus};memo={$memo};result={$result}"
}

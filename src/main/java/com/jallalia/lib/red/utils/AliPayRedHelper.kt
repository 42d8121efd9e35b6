/*
 * Runs Alipay SDK authorization and payment calls off the main thread and wraps the raw outcome in
 * result beans. Each suspend method switches to `Dispatchers.IO`, because `authV2` and `payV2`
 * block until the SDK flow ends. Each logs the raw and parsed results, then returns the bean, or
 * null if any exception is thrown. The caller gets no success decision from these methods and must
 * read the bean's fields itself. Apart from the two methods, the object holds only two string
 * constants.
 */
package com.jallalia.lib.red.utils

import android.app.Activity
import android.text.TextUtils
import com.alipay.sdk.app.AuthTask
import com.alipay.sdk.app.PayTask
import com.jallalia.lib.red.bean.AuthResult
import com.jallalia.lib.red.bean.PayResult
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AliPayRedHelper {

    /**
     * `activity` hosts the SDK's screens and `params` is the signed auth string passed through
     * unchanged. The function is safe to call from the main thread, since the blocking work moves
     * to IO.
     */
    suspend fun requestAuth(activity: Activity,params: String): AuthResult? {
        return withContext(Dispatchers.IO) {
            try {
                val authV2Result = AuthTask(activity).authV2(params, true)
                Mloger.d("requestAuth result = $authV2Result")
                val result = AuthResult(authV2Result, true)
                val resultStatus = result.resultStatus
                Mloger.d("requestAuth authResult = $result")
                Mloger.d("requestAuth resultStatus = $resultStatus")
                // Success needs `resultStatus` "9000" and `resultCode` "200" together. This flag
                // is only logged, so a non-success outcome still returns a non-null `AuthResult`.
                val isSuccess = TextUtils.equals(resultStatus, "9000") && TextUtils.equals(
                    result.resultCode,
                    "200"
                )
                Mloger.d("requestAuth isSuccess = $isSuccess")
                return@withContext result
            } catch (error: Exception) {
                Mloger.d("requestAuth error = $error")
                return@withContext null
            }
        }
    }

    /**
     * Mirrors `requestAuth`: `params` is the signed order string, and the blocking `payV2` call
     * runs on IO.
     */
    suspend fun requestPay(activity: Activity,params: String): PayResult? {
        return withContext(Dispatchers.IO) {
            try {
                val alipay = PayTask(activity)
                val payV2Result = alipay.payV2(params, true)
                Mloger.d("requestPay result = $payV2Result")
                val result = PayResult(payV2Result)
                val resultInfo: String = result.result// 同步返回需要验证的信息
                Mloger.d("requestPay resultInfo = $resultInfo")
                // `isSuccess` and `isCanceled` come from `PayResult` and are only logged here;
                // callers must check them on the returned bean.
                Mloger.d("requestPay isSuccess = ${result.isSuccess} isCanceled = ${result.isCanceled}")
                return@withContext result
            } catch (error: Exception) {
                // As in `requestAuth`, a thrown exception maps to null rather than to a
                // `PayResult`.
                Mloger.d("requestPay error = $error")
                return@withContext null
            }
        }
    }

    val testp = "https://openapi.alipay.com/gateway.do?apiname=com.alipay.account.auth&app_id=YOUR_APP_ID&app_name=mc&auth_type=AUTHACCOUNT&biz_type=openservice&method=alipay.open.auth.sdk.code.get&pid=YOUR_PARTNER_ID&product_id=APP_FAST_LOGIN&scope=kuaijie&sign=Rb%2Bn%2F2gczKkdicFeHSUy7iv1d1MvZnMpmssdddp7uef7D2olW4CJ%2FpfzBXuFNMCj9df4njYQJn9feOQa98nleJQ5GPnlyYRi9vfWMx8W6y%2FFR4YSZVqJSmLn435M4hGoepVjNz7CFvvkV7x6PO%2FHyUn0oIrk4aeiuCKek2CINNdgvxsvdxfwnDEC2a%2F9gBWvXTgDA9AOqjtnjFbF2iLhpdXuNr9Si0nOC%2BwsQZCTGIKJHZ57NvFIamA52T6jcHFR3FGuJxI4xGZZyZDn9Z5bqr%2BGCaVvMILvKvqsuPFLefE6DcnzAOgaRcFUaV7jG7x5l9c%2BTVi4Omv%2FPfA4Cfq78w%3D%3D&sign_type=RSA2&target_id=kkkkk091125"
    val testPay= "alipay_sdk=alipay-sdk-java-4.38.183.ALL&app_id=YOUR_APP_ID&biz_content=%7B%22biz_scene%22%3A%22PERSONAL_PAY%22%2C%22business_params%22%3A%22%7B%5C%22sub_biz_scene%5C%22%3A%5C%22REDPACKET%5C%22%2C%5C%22payer_binded_alipay_uid%5C%22%3A%5C%22YOUR_PARTNER_ID%5C%22%7D%22%2C%22order_title%22%3A%22%E9%92%89%E9%92%89%E6%8B%BC%E6%89%8B%E6%B0%94%E7%BA%A2%E5%8C%85%22%2C%22out_biz_no%22%3A%222018062800001%22%2C%22product_code%22%3A%22STD_RED_PACKET%22%2C%22trans_amount%22%3A%228.88%22%7D&charset=UTF-8&format=json&method=alipay.fund.trans.app.pay&sign=PRoM9pACeXJX4XEIc56UkspYmDkQAp7QA28kYiB8%2FoMAdXgXlKZjGvO7TvP%2B8%2FWsShmIEVXapkpFWhXVhFOz2aoriRxl8%2FCR5aIXIbJMmVNfDH%2BlAEhS5H%2FmS0c1mC395zNktBYqDWLC1VRYfmPGha8gjjxc7IUPhDvBt1EYVtk285A%2BT%2BJlRYdBhBpPVIBEUCAKvbmhLz9omzWzXnOgrb1R3aQfxK1vG0kGNVxX5mS0Tb%2BnXYLA0pHSnIYxbVr4qkbnr8M2aD8v5kM8spN0Dxtkob1DeLWBBaSvF6INtr8a%2FaVjYwTpV%2BmynfqC4OuZKhDuKrYnH8JUjIpPtNzf3w%3D%3D&sign_type=RSA2&timestamp=2024-01-10+16%3A11%3A29&version=1.0"


}

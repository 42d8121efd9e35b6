package com.jallalia.lib.sticket

import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.sticket.bean.ShimoSticker
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * A page of stickers: code 200 gives ok the stickers (none when data is missing); any other code
 * gives fail the code, the message and the answer; a failed request gives it HttpCons.ERROR_CODE,
 * HttpCons.ERROR_NET and the exception.
 */
fun Observable<BeanResponse<List<ShimoSticker>>>.subscribeShimo(
    ok: (List<ShimoSticker>) -> Unit,
    fail: (Int, String, Any?) -> Unit
): Disposable = subscribe({
    if (it.code == 200) ok(it.data ?: emptyList()) else fail(it.code, it.msg ?: "", it)
}, {
    fail(HttpCons.ERROR_CODE, HttpCons.ERROR_NET, it)
})

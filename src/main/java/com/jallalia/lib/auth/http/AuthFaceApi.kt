package com.jallalia.lib.auth.http

import com.jallalia.lib.bean.BeanResponse
import io.reactivex.Observable

/**
 * The face check (liveness) before a wallet action. The face check runs on a camera and its
 * vendor's cloud, neither of which is here, so the check always fails as unavailable.
 */
object AuthFaceApi {
    fun getAuthFaceInfo(userId: String, image: String?, video: String?, fromMoWallet: Boolean): Observable<BeanResponse<String>> =
        Observable.error(UnsupportedOperationException("face check unavailable"))
}

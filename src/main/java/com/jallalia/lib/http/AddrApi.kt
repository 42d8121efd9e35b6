/*
 * Wraps each AddrService endpoint in an Observable for callers. It gets the Retrofit proxy from
 * provideAppService or provideAppJsonService and applies an RxUtils transformer before returning.
 * getService tells the base class which interface to build, and getOutTime supplies the timeout
 * value it receives. One shared instance is reached through getInstance.
 */
package com.jallalia.lib.http

import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.bean.BeanSensitiveInfo
import com.jallalia.lib.bean.BeanUserInfo
import com.jallalia.lib.bean.SignData
import com.jallalia.lib.bean.SignInReward
import com.jallalia.lib.bean.SystemConfig
import com.jallalia.lib.bean.UserInfoUpdate
import com.jallalia.lib.framework.rxjava.RxUtils
import io.reactivex.Observable
import retrofit2.http.Body

class AddrApi : BaseApi<AddrService>() {

    companion object {
        /**
         * Kotlin's lazy synchronizes initialization by default, so concurrent first calls to
         * getInstance still build only one AddrApi.
         */
        private val instance = lazy { AddrApi() }
        fun getInstance(): AddrApi = instance.value
    }

    fun getSensitiveWord(): Observable<BeanResponse<BeanSensitiveInfo>> {
        // The four sensitive-word calls apply composeThread, while the user, config and sign-in
        // calls apply compose; new endpoints of either kind should follow the same split.
        return provideAppJsonService().getSensitiveWord().compose(RxUtils.composeThread())
    }

    fun getSensitiveUrl(): Observable<BeanResponse<BeanSensitiveInfo>> {
        return provideAppJsonService().getSensitiveUrl().compose(RxUtils.composeThread())
    }

    fun getNewSensitiveWord(): Observable<BeanResponse<List<BeanSensitiveInfo>>> {
        return provideAppJsonService().getNewSensitiveWord().compose(RxUtils.composeThread())
    }

    fun getMomentSensitiveWord(): Observable<BeanResponse<List<BeanSensitiveInfo>>> {
        return provideAppService().getMomentSensitiveWord().compose(RxUtils.composeThread())
    }

    fun userInfo(): Observable<BeanResponse<BeanUserInfo>> {
        return provideAppService().userInfo().compose(RxUtils.compose())
    }

    fun userInfoUpdate(@Body body: MutableMap<String, Any?>): Observable<BeanResponse<UserInfoUpdate>> {
        return provideAppJsonService().userInfoUpdate(body).compose(RxUtils.compose())
    }

    fun systemFunction(): Observable<BeanResponse<SystemConfig>> {
        return provideAppService().systemFunc().compose(RxUtils.compose())
    }

    override fun getService(): Class<AddrService> {
        return AddrService::class.java
    }

    override fun getOutTime(): Long {
        return 3000
    }

    fun postSignIn(): Observable<BeanResponse<SignInReward>> {
        return provideAppJsonService().postSignIn().compose(RxUtils.compose())
    }

    fun getSignIn(year: Int, month: Int): Observable<BeanResponse<SignData>> {
        // year and month are passed through unchanged as query parameters of the GET request.
        return provideAppJsonService().getSignIn(year, month).compose(RxUtils.compose())
    }
}

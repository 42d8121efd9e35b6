/*
 * Declares the Retrofit endpoints used by AddrApi. The sensitive-word methods take a full @Url
 * whose default joins HttpCons.httpAddr with a fixed path, so when called with no argument they
 * ignore the Retrofit base URL. The other methods use relative paths resolved against that base
 * URL.
 */
package com.jallalia.lib.http

import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.bean.BeanSensitiveInfo
import com.jallalia.lib.bean.BeanUserInfo
import com.jallalia.lib.bean.SignData
import com.jallalia.lib.bean.SignInReward
import com.jallalia.lib.bean.SystemConfig
import com.jallalia.lib.bean.UserInfoUpdate
import com.jallalia.lib.cons.HttpCons
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface AddrService {

    @POST
    fun getSensitiveWord(@Url url: String = HttpCons.httpAddr + "/index/sensitive"): Observable<BeanResponse<BeanSensitiveInfo>>

    @POST
    fun getSensitiveUrl(@Url url: String = HttpCons.httpAddr + "/index/sensitive_url"): Observable<BeanResponse<BeanSensitiveInfo>>

    @POST
    fun getNewSensitiveWord(@Url url: String = HttpCons.httpAddr + "/index/sensitive_chat"): Observable<BeanResponse<List<BeanSensitiveInfo>>>

    @POST
    fun getMomentSensitiveWord(@Url url: String = HttpCons.httpAddr + "/index/moment_sensitive"): Observable<BeanResponse<List<BeanSensitiveInfo>>>

    @POST("user/userinfo")
    fun userInfo(): Observable<BeanResponse<BeanUserInfo>>

    @POST("user/userinfo/update")
    fun userInfoUpdate(@Body body: MutableMap<String, Any?>): Observable<BeanResponse<UserInfoUpdate>>

    @GET("system_func/get")
    fun systemFunc(): Observable<BeanResponse<SystemConfig>>

    @POST("user/signin")
    fun postSignIn(): Observable<BeanResponse<SignInReward>>

    /**
     * Shares its path with postSignIn and differs only by HTTP method; year and month are appended
     * as year= and month= query parameters.
     */
    @GET("user/signin")
    fun getSignIn(@Query("year") year: Int, @Query("month") month: Int): Observable<BeanResponse<SignData>>
}

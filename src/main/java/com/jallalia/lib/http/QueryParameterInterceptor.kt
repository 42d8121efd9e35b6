package com.jallalia.lib.http

import android.text.TextUtils
import com.jallalia.lib.utlis.UserInfoUtils
import okhttp3.Interceptor
import okhttp3.Response

/**
 * For the form services: adds the login token as the "token" query parameter of every request,
 * once logged in.
 */
class QueryParameterInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val token = UserInfoUtils.getInstance().getTokenId()
        if (TextUtils.isEmpty(token)) {
            return chain.proceed(request)
        }
        val url = request.url.newBuilder().setQueryParameter("token", token).build()
        return chain.proceed(request.newBuilder().url(url).build())
    }
}

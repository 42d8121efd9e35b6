package com.jallalia.entry.ui

import com.google.gson.JsonObject
import com.jallalia.lib.bean.BeanResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface LoginService {

    /**
     * Signs in with {account, password}; data is the user's profile with its token.
     */
    @POST("user/login")
    fun login(@Body body: MutableMap<String, Any?>): Observable<BeanResponse<JsonObject>>
}

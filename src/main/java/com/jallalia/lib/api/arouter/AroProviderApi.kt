package com.jallalia.lib.api.arouter

import com.jallalia.lib.api.arouter.provider.ICallProvider
import com.jallalia.lib.api.arouter.provider.IIMProvider

/**
 * Where other modules find the call module's services. The call module sets callProvider when the
 * app starts; until then there is none.
 */
object AroProviderApi {

    @Volatile
    private var callProvider: ICallProvider? = null

    // Both forms are called: callApi and getCallApi()
    val callApi: ICallProvider?
        @JvmName("callApi") get() = callProvider

    @JvmStatic
    fun getCallApi(): ICallProvider? = callProvider

    @JvmStatic
    fun setCallApi(provider: ICallProvider?) {
        callProvider = provider
    }

    // The IM module's services, set the same way.
    @Volatile
    private var imProvider: IIMProvider? = null

    @JvmStatic
    fun getIMApi(): IIMProvider? = imProvider

    @JvmStatic
    fun setIMApi(provider: IIMProvider?) {
        imProvider = provider
    }
}

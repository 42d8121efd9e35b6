package com.jallalia.lib.api.arouter

import com.jallalia.lib.api.arouter.provider.ICallProvider
import com.jallalia.lib.api.arouter.provider.IIMProvider
import com.jallalia.lib.api.arouter.provider.IRedProvider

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

    // The wallet's services (VIP experience), set the same way.
    @Volatile
    private var redProvider: IRedProvider? = null

    // Both forms are called: redApi and getRedApi()
    val redApi: IRedProvider?
        @JvmName("redApi") get() = redProvider

    @JvmStatic
    fun getRedApi(): IRedProvider? = redProvider

    @JvmStatic
    fun setRedApi(provider: IRedProvider?) {
        redProvider = provider
    }
}

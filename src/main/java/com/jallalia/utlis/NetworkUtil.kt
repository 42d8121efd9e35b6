package com.jallalia.utlis

import android.content.Context
import android.net.ConnectivityManager
import com.jallalia.lib.R

object NetworkUtil {

    @Suppress("DEPRECATION")
    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        val cm = Utils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.isConnected == true
    }

    /** Whether there is a network; without one it says so in a toast. */
    @JvmStatic
    fun networkAvailableHint(): Boolean {
        if (isNetworkAvailable()) return true
        ToastUtil.showShort(R.string.txt_net_error)
        return false
    }
}

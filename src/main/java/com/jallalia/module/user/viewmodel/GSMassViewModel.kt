package com.jallalia.module.user.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.im.group_assistant.bean.BeanCardTime
import com.jallalia.im.group_assistant.bean.BeanGSMessage
import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.scoket.SocketClient

/**
 * The group-send assistant's records and cards from the server (long socket "/mass/..."): a page
 * of past sends before a time, clearing them, and the sends left on the user's cards.
 */
class GSMassViewModel : ViewModel() {

    class ViewState(
        val isGetData: Boolean = false,
        val isDelData: Boolean = false,
        val isDelError: Boolean = false,
        val isDataError: Boolean = false,
        val isGetTimes: Boolean = false,
        val isGetTimesError: Boolean = false,
        val data: Any? = null,
        val errMsg: String = "",
        val code: Int = 0,
    )

    val mStateLiveData = MutableLiveData<ViewState>()

    /** The sends made before startTime, newest first; null data when there are none. */
    fun getMassCardRecord(startTime: Long) {
        massTask("record", mapOf("start_time" to startTime, "size" to PAGE), { data ->
            val list: MutableList<BeanGSMessage>? = data?.takeIf { it.isJsonArray && it.asJsonArray.size() > 0 }?.let {
                JsonUtils.defaultGson.fromJson(it, object : TypeToken<MutableList<BeanGSMessage>>() {}.type)
            }
            mStateLiveData.value = ViewState(isGetData = true, data = list)
        }, { code, msg -> mStateLiveData.value = ViewState(isDataError = true, errMsg = msg, code = code) })
    }

    fun delMassCardRecord() {
        massTask("clear", emptyMap(), { mStateLiveData.value = ViewState(isDelData = true) },
            { code, msg -> mStateLiveData.value = ViewState(isDelError = true, errMsg = msg, code = code) })
    }

    fun getMassCardTimes() {
        massTask("times", emptyMap(), { data ->
            mStateLiveData.value = ViewState(isGetTimes = true, data = JsonUtils.defaultGson.fromJson(data, BeanCardTime::class.java))
        }, { code, msg -> mStateLiveData.value = ViewState(isGetTimesError = true, errMsg = msg, code = code) })
    }

    companion object {
        private const val PAGE = 20
    }
}

/** A group-send request on the long socket ("/mass/METHOD"), answered on the main thread. */
internal fun massTask(method: String, param: Map<String, Any>, ok: (JsonElement?) -> Unit, fail: (Int, String) -> Unit) {
    BaseTaskWrapper("/mass/$method", param, 15000L, 1, true)
        .setOnSuss { data, _ -> ok(data as? JsonElement) }
        .setOnFail { code, msg, _ -> fail(code, msg ?: "") }
        .let { SocketClient.sendTask(it) }
}

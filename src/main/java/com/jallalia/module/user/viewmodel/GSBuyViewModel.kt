/*
 * Fetches mass-send card data through massTask on the long socket and puts each answer into
 * mStateLiveData as a new ViewState. All three requests share that one LiveData, so its flags tell
 * the observer which kind of answer arrived. Orders and card packages both come with isGetData,
 * remaining sends with isGetTimes, and any failure with isDataError and the message.
 */
package com.jallalia.module.user.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.reflect.TypeToken
import com.jallalia.im.group_assistant.bean.BeanBuyCard
import com.jallalia.im.group_assistant.bean.BeanBuyRecord
import com.jallalia.im.group_assistant.bean.BeanCardTime
import com.jallalia.lib.im.utils.JsonUtils

/**
 * Buying mass-send cards: the packages for sale, the sends left, and the user's card orders.
 */
class GSBuyViewModel : ViewModel() {

    /**
     * data holds a list or a BeanCardTime, depending on the call that produced it. getData() gives
     * Java callers the same value.
     */
    class ViewState(
        val isGetData: Boolean = false,
        val isDataError: Boolean = false,
        val isGetTimes: Boolean = false,
        @JvmField val data: Any? = null,
        val errMsg: String = "",
    ) {
        fun getData(): Any? = data
    }

    val mStateLiveData = MutableLiveData<ViewState>()

    /** The orders paid (or made) before startTime, newest first; null data when there are none. */
    fun getMassCardOrderHistory(startTime: Long) {
        // An absent or empty JSON array becomes null, so the observer gets null data both when
        // there are no orders and when the answer has no array.
        massTask("orders", mapOf("start_time" to startTime, "size" to PAGE), { data ->
            val list: MutableList<BeanBuyRecord>? = data?.takeIf { it.isJsonArray && it.asJsonArray.size() > 0 }?.let {
                // The TypeToken keeps the element type for Gson, so the entries are built as
                // BeanBuyRecord.
                JsonUtils.defaultGson.fromJson(it, object : TypeToken<MutableList<BeanBuyRecord>>() {}.type)
            }
            mStateLiveData.value = ViewState(isGetData = true, data = list)
        }, { _, msg -> mStateLiveData.value = ViewState(isDataError = true, errMsg = msg) })
    }

    fun getMassCardTimes() {
        massTask("times", emptyMap(), { data ->
            mStateLiveData.value = ViewState(isGetTimes = true, data = JsonUtils.defaultGson.fromJson(data, BeanCardTime::class.java))
        }, { _, msg -> mStateLiveData.value = ViewState(isDataError = true, errMsg = msg) })
    }

    fun getMassCardList() {
        // Unlike the order history, an empty array here stays an empty list, not null.
        massTask("cards", emptyMap(), { data ->
            val list: MutableList<BeanBuyCard>? = data?.takeIf { it.isJsonArray }?.let {
                JsonUtils.defaultGson.fromJson(it, object : TypeToken<MutableList<BeanBuyCard>>() {}.type)
            }
            mStateLiveData.value = ViewState(isGetData = true, data = list)
        }, { _, msg -> mStateLiveData.value = ViewState(isDataError = true, errMsg = msg) })
    }

    companion object {
        /**
         * Sent as size with each order-history request.
         */
        private const val PAGE = 20
    }
}

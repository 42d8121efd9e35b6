/*
 * Gives screens one shared set of extra keys with typed access: Intent properties backed by
 * IntentExtra, getter and setter functions in receiver and top-level forms that forward to those
 * properties, and Postcard helpers that put a value under the same key strings for ARouter
 * navigation.
 */
package com.jallalia.lib.extend

import android.content.Intent
import android.os.Parcelable
import com.alibaba.android.arouter.facade.Postcard
import com.jallalia.entry.base.IntentExtra
import java.io.Serializable

//intent参数传递统一key
const val EXTRA_ID = "extraId"
const val EXTRA_VALUE = "extraValue"
const val EXTRA_STATUS = "extraStatus"
const val EXTRA_URL = "extraUrl"
const val EXTRA_TYPE = "extraType"
const val EXTRA_DATA = "extraData"
const val EXTRA_TIME = "extraTime"
const val EXTRA_LISTENTER = "extraListener"

fun Intent.extra(): String {
    return "sss"
}

/**
 * Each property reads and writes through an IntentExtra delegate, and every function below goes
 * through these properties.
 */
var Intent.extraId by IntentExtra()
var Intent.extraValue by IntentExtra()
var Intent.extraStatus by IntentExtra()
var Intent.extraUrl by IntentExtra()
var Intent.extraType by IntentExtra()
var Intent.extraData by IntentExtra()
var Intent.extraTime by IntentExtra()
var Intent.extraListener by IntentExtra()

// The same extras in the getter and setter form that most callers write.
@JvmName("extraIdOf") fun Intent.getExtraId() = extraId
@JvmName("extraIdTo") fun Intent.setExtraId(any: Any?) { extraId = any }
@JvmName("extraTypeOf") fun Intent.getExtraType() = extraType
@JvmName("extraTypeTo") fun Intent.setExtraType(any: Any?) { extraType = any }
@JvmName("extraDataOf") fun Intent.getExtraData() = extraData
@JvmName("extraDataTo") fun Intent.setExtraData(any: Any?) { extraData = any }
@JvmName("extraValueOf") fun Intent.getExtraValue() = extraValue
@JvmName("extraValueTo") fun Intent.setExtraValue(any: Any?) { extraValue = any }
@JvmName("extraStatusOf") fun Intent.getExtraStatus() = extraStatus
@JvmName("extraStatusTo") fun Intent.setExtraStatus(any: Any?) { extraStatus = any }
@JvmName("extraTimeOf") fun Intent.getExtraTime() = extraTime
@JvmName("extraTimeTo") fun Intent.setExtraTime(any: Any?) { extraTime = any }
// The top-level form some callers write: setExtraId(intent, value).
@JvmName("extraIdPut") fun setExtraId(intent: Intent, any: Any?) { intent.extraId = any }
@JvmName("extraTypePut") fun setExtraType(intent: Intent, any: Any?) { intent.extraType = any }
@JvmName("extraValuePut") fun setExtraValue(intent: Intent, any: Any?) { intent.extraValue = any }

/**
 * arouter 跳转比传值
 */
fun Postcard.withId(any: Any?) = with(EXTRA_ID, any)

fun Postcard.withValue(any: Any?) = with(EXTRA_VALUE, any)
fun Postcard.withData(any: Any?) = with(EXTRA_DATA, any)
fun Postcard.withStatus(any: Any?) = with(EXTRA_STATUS, any)
fun Postcard.withUrl(any: Any?) = with(EXTRA_URL, any)
fun Postcard.withType(any: Any?) = with(EXTRA_TYPE, any)
/**
 * Unlike the other helpers, this takes a non-null value, so a null time is rejected at compile
 * time.
 */
fun Postcard.withTime(any: Any) = with(EXTRA_TIME, any)

/**
 * Picks the typed put by runtime type and returns the same Postcard for chaining; null or a value
 * of none of these types adds nothing. String, Int and Boolean are tested before Serializable so
 * they stay typed extras; a Long falls to withSerializable.
 */
fun Postcard.with(key: String, any: Any?): Postcard {
    when (any) {
        is String -> withString(key, any)
        is Int -> withInt(key, any)
        is Boolean -> withBoolean(key, any)
        is Parcelable -> withParcelable(key, any)
        is Serializable -> withSerializable(key, any)
    }
    return this
}
@JvmName("extraUrlOf") fun Intent.getExtraUrl() = extraUrl
@JvmName("extraUrlTo") fun Intent.setExtraUrl(any: Any?) { extraUrl = any }
@JvmName("extraListenerOf") fun Intent.getExtraListener() = extraListener

/** The same extras read as getExtraX(intent). */
@JvmName("extraIdIn") fun getExtraId(intent: Intent) = intent.extraId
@JvmName("extraTypeIn") fun getExtraType(intent: Intent) = intent.extraType
@JvmName("extraValueIn") fun getExtraValue(intent: Intent) = intent.extraValue
@JvmName("extraDataIn") fun getExtraData(intent: Intent) = intent.extraData
@JvmName("extraUrlIn") fun getExtraUrl(intent: Intent) = intent.extraUrl
@JvmName("extraStatusIn") fun getExtraStatus(intent: Intent) = intent.extraStatus

package com.jallalia.lib.extend

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import retrofit2.HttpException

/**
 * The server's 0/1 switches: any positive value is on, 0 and null are off.
 */
fun Int?.toBoolean(): Boolean = this != null && this > 0

fun Boolean.toInt(): Int = if (this) 1 else 0

fun gone(vararg views: View?) = views.forEach { it?.visibility = View.GONE }

fun visible(vararg views: View?) = views.forEach { it?.visibility = View.VISIBLE }

fun invisible(vararg views: View?) = views.forEach { it?.visibility = View.INVISIBLE }

/**
 * Shows the dialog on the given activity; a context that is not a FragmentActivity shows nothing.
 */
fun BaseNiceDialog.show(context: Context?): BaseNiceDialog {
    (context as? FragmentActivity)?.let { show(it.supportFragmentManager) }
    return this
}

/** dialog.show(context), for callers that name the dialog first. */
@JvmName("showDialog")
fun show(dialog: BaseNiceDialog, context: Context?): BaseNiceDialog = dialog.show(context)

/**
 * Code 200 gives success the data. Any other code gives error the code, the message and the data;
 * a failed request gives it HttpCons.ERROR_CODE, HttpCons.ERROR_NET and null.
 */
@Suppress("UNCHECKED_CAST")
@JvmName("subscribeResOn")
fun <T> Observable<BeanResponse<T>>.subscribeRes(
    error: (Int, String, T?) -> Unit = { _, _, _ -> },
    success: (T) -> Unit
): Disposable = subscribe({
    if (it.code == 200) success(it.data as T) else error(it.code, it.msg ?: "", it.data)
}, {
    error(HttpCons.ERROR_CODE, HttpCons.ERROR_NET, null)
})

/**
 * Code 200 gives result the data. Any other code gives onFailure the code, the message and the
 * response; a failed request gives it HttpCons.ERROR_CODE, HttpCons.ERROR_NET and the exception.
 */
@Suppress("UNCHECKED_CAST")
fun <T> subscribeRes(
    api: Observable<BeanResponse<T>>,
    onFailure: (Int, String, Any) -> Unit = { _, _, _ -> },
    result: (T) -> Unit
): Disposable = api.subscribe({
    if (it.code == 200) result(it.data as T) else onFailure(it.code, it.msg ?: "", it)
}, {
    onFailure(HttpCons.ERROR_CODE, HttpCons.ERROR_NET, it)
})

/**
 * Like subscribeRes, with the HTTP status first: a server answer other than 200 gives
 * onFailure(200, its code, its message, the response); a failed request gives the HTTP status
 * (HttpCons.ERROR_CODE when there is none), HttpCons.ERROR_CODE, HttpCons.ERROR_NET and the
 * exception.
 */
@Suppress("UNCHECKED_CAST")
fun <T> subscribeResWithCode(
    api: Observable<BeanResponse<T>>,
    onFailure: (Int, Int, String, Any) -> Unit,
    result: (T) -> Unit
): Disposable = api.subscribe({
    if (it.code == 200) result(it.data as T) else onFailure(200, it.code, it.msg ?: "", it)
}, {
    onFailure((it as? HttpException)?.code() ?: HttpCons.ERROR_CODE, HttpCons.ERROR_CODE, HttpCons.ERROR_NET, it)
})

/**
 * For answers without data: code 200 gives ok the answer; any other code, or a failed request,
 * gives fail the code, the message and the answer or the exception.
 */
fun Observable<BeanBase>.subscribeBase(
    fail: ((Int, String, Any) -> Unit)? = null,
    ok: (BeanBase) -> Unit
): Disposable = subscribe({
    if (it.code == 200) ok(it) else fail?.invoke(it.code, it.msg ?: "", it)
}, {
    fail?.invoke(HttpCons.ERROR_CODE, HttpCons.ERROR_NET, it)
})

/**
 * Fills the dialog's views with block once its layout is inflated.
 */
fun NiceDialog.setExtConvertListener(block: (ViewHolder, BaseNiceDialog) -> Unit): NiceDialog =
    setConvertListener(object : ViewConvertListener() {
        override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) = block(holder, dialog)
    })

/** Observes liveData for the lifetime of owner. */
fun <T> observe(owner: androidx.lifecycle.LifecycleOwner, liveData: androidx.lifecycle.LiveData<T>, observer: androidx.lifecycle.Observer<T>) {
    liveData.observe(owner, observer)
}

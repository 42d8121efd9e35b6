package com.jallalia.lib.framework.rxjava

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Thread switching for the Retrofit observables.
 */
object RxUtils {

    /**
     * Requests on the IO pool, results on the main thread.
     */
    @JvmStatic
    fun <T> compose(): ObservableTransformer<T, T> = ObservableTransformer {
        it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Requests on the IO pool and results on the thread that ran them, for work that does not
     * touch the UI.
     */
    @JvmStatic
    fun <T> composeThread(): ObservableTransformer<T, T> = ObservableTransformer {
        it.subscribeOn(Schedulers.io())
    }
}

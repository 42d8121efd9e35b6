/*
 * Filters progress reports by this instance's key and passes matching ones to one of two
 * listeners: one takes bytes sent and total size, the other takes a percentage. Each listener call
 * runs in a block started by mLaunch(MMain). The listener fields can be set through the setters or
 * the setOnProgressListener overloads.
 */
package com.jallalia.lib.upload.progress

import com.jallalia.lib.framework.extend.MMain
import com.jallalia.lib.framework.extend.mLaunch

/**
 * 进度/进度条回调
 */
class ProgressBack(val key: Long) {

    private var listener: ((currentSize: Long, totalSize: Long) -> Unit)? = null
    private var listener2: ((percent: Double) -> Unit)? = null/*按百分比回调的进度*/

    fun onProgress(proKey: Long, currentSize: Long, totalSize: Long) {
        // A report carrying any other key is dropped, so several instances can share one report
        // source.
        if (proKey != key) return
        // The listener is read inside the launched block, so the block calls whichever listener is
        // set when it runs.
        mLaunch(MMain) { listener?.invoke(currentSize, totalSize) }
    }

    /* 按百分比回调进度，proKey 为空或为 0 时忽略 */
    fun onProgress(proKey: Long?, percent: Double) {
        if (proKey == null || proKey == 0L) return
        if (proKey != key) return
        mLaunch(MMain) { listener2?.invoke(percent) }

    }


    fun getListener2(): ((Double) -> Unit)? {
        return listener2
    }

    fun setListener2(listener2: ((Double) -> Unit)?) {
        this.listener2 = listener2
    }

    fun getListener(): ((Long, Long) -> Unit)? {
        return listener
    }

    fun setListener(listener: ((Long, Long) -> Unit)?) {
        this.listener = listener
    }

    fun setOnProgressListener(list: ((Long, Long) -> Unit)) {

        this.listener = list
    }

    /**
     * Kotlin picks this overload or the one above by the lambda's parameter types: one Double
     * selects the percentage listener.
     */
    fun setOnProgressListener(list: (Double) -> Unit) {

        this.listener2 = list
    }

}

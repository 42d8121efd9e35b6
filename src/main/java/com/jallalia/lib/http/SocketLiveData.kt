package com.jallalia.lib.http

import com.jallalia.lib.framework.presenter.XPresenter

/**
 * A presenter whose requests go over the long socket: it keeps the answers it is waiting for
 * (addSubscribe) and, when its screen lets go of it, drops their callbacks so that no late answer
 * reaches a view that is gone. view is the screen while it is there (mView may be read as null).
 */
open class SocketLiveData<V> : XPresenter<V>() {

    private val tasks = mutableListOf<SocketDataBack<*>>()

    val view: V
        get() = mView

    /** Keeps task until the screen goes; returns it for chaining. */
    fun <T> addSubscribe(task: SocketDataBack<T>): SocketDataBack<T> {
        synchronized(tasks) { tasks.add(task) }
        return task
    }

    override fun dropView() {
        super.dropView()
        synchronized(tasks) {
            tasks.forEach {
                it.onSuss = null
                it.onFail = null
            }
            tasks.clear()
        }
    }
}

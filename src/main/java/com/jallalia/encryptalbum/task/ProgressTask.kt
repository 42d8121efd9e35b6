package com.jallalia.encryptalbum.task

import java.util.concurrent.ConcurrentHashMap

/**
 * The progress of the album uploads under way, by the file's dbId: the fraction done (0..1) and a
 * listener the grid cell showing the file sets.
 */
class ProgressTask private constructor() {

    companion object {
        private val single by lazy { ProgressTask() }

        @JvmStatic
        fun getInstance(): ProgressTask = single
    }

    /** One upload's progress; the listener hears (dbId, fraction) on each step. */
    class Back(val dbId: Long) {
        @Volatile
        var percent: Double = 0.0
        private var listener: ((Long, Double) -> Unit)? = null

        fun setOnProgressListener(listener: (id: Long, total: Double) -> Unit) {
            this.listener = listener
        }

        internal fun update(total: Double) {
            percent = total
            listener?.invoke(dbId, total)
        }
    }

    private val backs = ConcurrentHashMap<Long, Back>()

    fun getPercent(dbId: Long): Double = backs[dbId]?.percent ?: 0.0

    fun getBack(dbId: Long): Back? = backs[dbId]

    internal fun start(dbId: Long): Back = Back(dbId).also { backs[dbId] = it }

    internal fun end(dbId: Long) {
        backs.remove(dbId)
    }
}

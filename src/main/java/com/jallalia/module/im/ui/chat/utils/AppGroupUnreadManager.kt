package com.jallalia.module.im.ui.chat.utils

import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

/**
 * The periodic refresh of an open group chat's read counts: one job per conversation, its tick run
 * on the main thread every PERIOD ms until it is stopped.
 */
object AppGroupUnreadManager {

    const val PERIOD = 3000L

    private val jobs = HashMap<Long, Job>()

    /** Runs tick for conversationId now and every PERIOD ms, in place of a running one. */
    fun startPeriodicUpdate(conversationId: Long, tick: suspend () -> Unit) {
        stopPeriodicUpdate(conversationId)
        jobs[conversationId] = mLaunchJob(mMain) {
            while (true) {
                try {
                    tick()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                delay(PERIOD)
            }
        }
    }

    fun stopPeriodicUpdate(conversationId: Long) {
        jobs.remove(conversationId)?.cancel()
    }
}

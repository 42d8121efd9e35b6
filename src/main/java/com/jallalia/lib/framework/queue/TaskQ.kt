package com.jallalia.lib.framework.queue

import java.util.LinkedList
import java.util.concurrent.Executors

/**
 * Runs its tasks one after another on its own background thread: a task's turn comes when the one
 * before it has called its end.
 */
class TaskQ {
    private val tasks = LinkedList<ITaskQ>()
    private var running: ITaskQ? = null
    private val thread = Executors.newSingleThreadExecutor { Thread(it, "TaskQ").apply { isDaemon = true } }

    fun addFunc(task: ITaskQ) {
        task.add()
        synchronized(tasks) { tasks.add(task) }
        next()
    }

    /** The tasks waiting, with the one running. */
    fun size(): Int = synchronized(tasks) { tasks.size + if (running == null) 0 else 1 }

    private fun next() {
        val task = synchronized(tasks) {
            if (running != null || tasks.isEmpty()) return
            tasks.removeFirst().also { running = it }
        }
        thread.execute {
            var ended = false
            task.runTask {
                // a second call of end starts nothing more
                synchronized(tasks) {
                    if (ended) return@runTask
                    ended = true
                    running = null
                }
                next()
            }
        }
    }
}

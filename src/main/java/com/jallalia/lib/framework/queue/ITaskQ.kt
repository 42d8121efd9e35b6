package com.jallalia.lib.framework.queue

/**
 * A task of a TaskQ: add() runs when it joins the queue, runTask when its turn comes; the next task
 * waits until it calls end.
 */
interface ITaskQ {
    fun add()

    fun runTask(end: () -> Unit)
}

package com.jallalia.lib.framework.extend

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

val mMain: CoroutineDispatcher = Dispatchers.Main
val mDefault: CoroutineDispatcher = Dispatchers.Default
@JvmField val MDefault: CoroutineDispatcher = Dispatchers.Default
@JvmField val MMain: CoroutineDispatcher = Dispatchers.Main

/**
 * One scope for the whole process: its work is not bound to a screen, and one failed job does not
 * cancel the others.
 */
private val appScope = CoroutineScope(SupervisorJob())

/**
 * Runs block on the given dispatcher; the Deferred holds its result, or its exception.
 */
fun <T> mLaunch(dispatcher: CoroutineContext, block: suspend CoroutineScope.() -> T): Deferred<T> =
    appScope.async(dispatcher, block = block)

/**
 * Runs block on the given dispatcher, the main thread when none is given.
 */
fun mLaunchJob(dispatcher: CoroutineContext = mMain, block: suspend CoroutineScope.() -> Unit): Job =
    appScope.launch(dispatcher, block = block)

/**
 * Runs block on this dispatcher, as mLaunch(this, block).
 */
@JvmName("mLaunchOn")
fun <T> CoroutineContext.mLaunch(block: suspend CoroutineScope.() -> T): Deferred<T> = mLaunch(this, block)

suspend fun mDelay(timeMillis: Long) = delay(timeMillis)

/**
 * Runs block on this dispatcher, as mLaunchJob(this, block).
 */
@JvmName("mLaunchJobOn")
fun CoroutineContext.mLaunchJob(block: suspend CoroutineScope.() -> Unit): Job = mLaunchJob(this, block)

/**
 * Runs block on the given dispatcher and hands back its result to await, as mLaunch.
 */
fun <T> mAsync(dispatcher: CoroutineContext, block: suspend CoroutineScope.() -> T): Deferred<T> = mLaunch(dispatcher, block)

package com.jallalia.lib.upload

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred

/**
 * One domain's health check in findHealthyDomain: a healthy domain completes result; when the last
 * of the domains has been checked without one, result completes with null.
 */
internal suspend fun checkDomainJob(
    manager: UpLoadManager,
    domain: String,
    result: CompletableDeferred<String?>,
    completed: Ref.IntRef,
    domains: List<String>
) {
    if (manager.checkMinioHealth(domain)) result.complete(domain)
    val done = synchronized(completed) { ++completed.element }
    if (done >= domains.size) result.complete(null)
}

/*
 * Runs health checks on all the given domains at the same time, then returns the first one found
 * to be available. Each async job shares one deferred result and one completion counter. The
 * function waits on that deferred, then cancels any jobs still running.
 */
package com.jallalia.lib.upload

import com.tencent.mars.xlog.Mloger
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

// 并发检测所有域名，返回第一个可用的域名
// @param domains 域名列表
// @return 第一个可用的域名，若所有域名都不可用则返回 null
internal suspend fun UpLoadManager.findHealthyDomain(
        domains: List<String>
): String? = coroutineScope {
						// 可用域名的结果（Deferred 用于异步等待第一个可用域名）
						val resultDeferred = CompletableDeferred<String?>()
						// 记录已完成的检测数量（用于判断是否所有域名都不可用）
						val completedCount = Ref.IntRef()
						// 为每个域名启动并发检测任务
						val jobs =
										domains.map { domain ->
												async {
														// Each job gets the shared deferred, the counter and
														// the full domain list. The await below depends on
														// one of these jobs completing the deferred.
														checkDomainJob(
																this@findHealthyDomain,
																domain,
																resultDeferred,
																completedCount,
																domains
														)
												}
										}
						// 获取第一个可用域名（或 null）
						val healthyDomain = resultDeferred.await()
						// 取消所有仍在运行的检测任务（优化资源）
						jobs.forEach {
								// coroutineScope waits for all of its child jobs, so cancelling
								// the slower checks lets it return without waiting for them to
								// finish.
								if (it.isActive) {
										it.cancel() // 取消未完成的检测任务
										Mloger.d("取消未完成的检测任务")
								}
						}
						Mloger.d(
										healthyDomain?.let { "并发竞争完成，获胜域名: $it" }
														?: "并发竞争完成，所有域名都不可用"
						)

						healthyDomain
				}

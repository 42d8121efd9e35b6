/*
 * Ranks candidate domains by how quickly each answers a ping, caches the ranked order for five
 * minutes and lets concurrent callers share one measurement in progress. speedTest checks the
 * cache first, then any running task in currentSpeedTest, then repeats both checks under
 * speedTestMutex before it launches a new Deferred. That Deferred pings every domain in parallel,
 * sorts them by elapsed time, writes lastSpeedTestResult and lastSpeedTestTime, and clears
 * currentSpeedTest in a finally block. speedTestBlocking wraps the suspend call for plain threads,
 * and testConcurrentSpeedTest starts five overlapping calls on one domain set, passed in two
 * orders.
 */
package com.jallalia.lib.http

import com.jallalia.lib.cons.HttpCons
import com.jallalia.utlis.AESHelper
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import retrofit2.HttpException

/**
 * 测速管理类
 * 负责域名测速和缓存管理
 *
 * 缓存用于减少测速频率，避免同一时间内重复测试
 */
class SpeedTest {

    /**
     * SINGLE_TEST_TIMEOUT is handed to the service factory for each domain, while
     * SPEED_TEST_TIMEOUT caps the whole parallel run; CACHE_DURATION is 300000 ms.
     */
    companion object {
        /**
         * 单次测速超时时间（毫秒）
         */

        private const val SINGLE_TEST_TIMEOUT = 3000L

        /**
         * 整体测速超时时间（毫秒）
         */
        private const val SPEED_TEST_TIMEOUT = 5000L


        /**
         * 缓存有效期（毫秒）
         */
        private const val CACHE_DURATION = 5 * 60 * 1000L  // 5分钟缓存时间

    }

    // 最后测速结果
    @Volatile
    internal var lastSpeedTestResult: List<String>? = null

    // 最后测速时间
    @Volatile
    internal var lastSpeedTestTime: Long = 0

    // 当前测速任务
    @Volatile
    internal var currentSpeedTest: SpeedTestTask? = null

    // 测速任务数据类
    internal data class SpeedTestTask(
        val domains: Set<String>,
        val deferred: Deferred<List<String>>
    )

    /**
     * The lock is held until a new measurement has finished, because the creating caller awaits
     * the Deferred inside withLock, so callers that reach the lock queue behind the running
     * measurement.
     */
    private val speedTestMutex = Mutex()

    /**
     * 对候选域名测速，按响应时间从快到慢排序
     * 测速逻辑：
     * 1. 判断逻辑优先级：
     *    - 缓存是否有效且domains一致
     *    - 是否有测速任务
     *    - domains集合是否一致
     * 2. 并发控制：
     *    - 使用 Mutex 确保测速任务的原子性
     *    - 使用 withLock 简化锁的获取和释放
     *    - 相同domains的调用等待同一个结果
     *
     * @param domains 候选域名列表
     * @return 按响应时间排序的域名列表，整体超时或出错时返回原始列表
     */
    suspend fun speedTest(domains: List<String>): List<String> {
        /**
         * Comparing sets makes order and duplicates irrelevant, so [a, b] and [b, a] share the
         * cache and any running task.
         */
        val currentDomainsSet = domains.toSet()
        
        // 1. 判断逻辑顺序：
        // 1.1 检查缓存 - 如果缓存有效且domains一致，直接返回缓存结果
        val cachedResult = lastSpeedTestResult
        /**
         * The cache is hit when it is no older than 300000 ms: a result stored at time 0 is reused
         * at 300000 ms and missed at 300001 ms; it comes back in ranked order, not in the caller's
         * order.
         */
        if (cachedResult != null && 
            System.currentTimeMillis() - lastSpeedTestTime <= CACHE_DURATION &&
            currentDomainsSet == cachedResult.toSet()) {
            Mloger.d("""
                【测速】复用缓存结果
                当前domains: $currentDomainsSet
                缓存domains: ${cachedResult.toSet()}
                距上次测速: ${System.currentTimeMillis() - lastSpeedTestTime}ms
            """.trimIndent())
            return cachedResult
        }

        // 1.2 检查是否有正在进行的测速任务
        currentSpeedTest?.let { currentTest ->
            // domains 按集合比较，与顺序无关
            if (currentTest.domains != currentDomainsSet) {
                Mloger.d("""
                    【测速】检测到不同domains的测速任务，等待其完成
                    当前domains: $currentDomainsSet
                    测速domains: ${currentTest.domains}
                """.trimIndent())
                val startTime = System.currentTimeMillis()
                // When a different domain set is being measured, its result is thrown away; this
                // call only waits for it and then goes on to the locked section to run its own
                // measurement.
                currentTest.deferred.await()
                Mloger.d("【测速】等待其他测速任务完成，等待耗时：${System.currentTimeMillis() - startTime}ms")
            } else {
                Mloger.d("""
                    【测速】等待进行中的相同测速任务
                    当前domains: $currentDomainsSet
                    测速domains: ${currentTest.domains}
                """.trimIndent())
                val startTime = System.currentTimeMillis()
                // A running task with the same set is joined, and its list, ranked or the
                // starter's fallback list, is returned unchanged.
                val result = currentTest.deferred.await()
                Mloger.d("【测速】等待完成，等待耗时：${System.currentTimeMillis() - startTime}ms")
                return result
            }
        }

        /**
         * The cache is checked again because the measurement that held the lock may have just
         * stored a matching result.
         */
        speedTestMutex.withLock {
            // 再次检查缓存，等待锁期间可能已有测速完成
            lastSpeedTestResult?.let { cached ->
                if (System.currentTimeMillis() - lastSpeedTestTime <= CACHE_DURATION &&
                    currentDomainsSet == cached.toSet()) {
                    // The non-local return from the inline withLock releases the mutex on the way
                    // out.
                    return cached
                }
            }
            // 再次检查是否有相同domains的测速任务，防止race condition
            currentSpeedTest?.let { currentTest ->
                if (currentTest.domains == currentDomainsSet) {
                    Mloger.d("""
                        【测速】锁内检查发现相同domains的测速任务
                        当前domains: $currentDomainsSet
                          测速domains: ${currentTest.domains}
                    """.trimIndent())
                    // This covers a caller that passed the unlocked check just before a matching
                    // task was published.
                    return currentTest.deferred.await()
                }
            }

            // 创建新的测速任务
            return kotlinx.coroutines.coroutineScope {
                // The task runs in its own scope on the IO dispatcher, not as a child of this
                // caller, so cancelling one waiting caller does not cancel the measurement other
                // callers are awaiting.
                val deferred = CoroutineScope(Dispatchers.IO).async {
                    try {
                        // 执行测速
                        val result = try {
                            Mloger.d("【测速】开始新的测速任务，domains: $currentDomainsSet")
                            val startTime = System.currentTimeMillis()

                            // withTimeoutOrNull yields null once the whole block passes 5000 ms
                            // and cancels any pings still pending, which leads to the fallback in
                            // the run block below.
                            withTimeoutOrNull(SPEED_TEST_TIMEOUT) {
                                val results = mutableListOf<Pair<String, Long>>()
                                // The inner coroutineScope keeps results empty until every
                                // per-domain child has returned its pair.
                                coroutineScope {
                                    // 保证抓取到所有结果
                                    val deferreds =  domains.map { domain ->
                                        async(Dispatchers.IO) {
                                            try {
                                                // Each ping carries a timestamp formatted from
                                                // TimeUtils.getServerMillis together with
                                                // AESHelper.sign over that timestamp.
                                                val timestamp = com.blankj.utilcode.util.TimeUtils.millis2String(TimeUtils.getServerMillis(), "yyyy-MM-dd HH:mm:ss")
                                                val encryptAES = AESHelper.sign(null, timestamp)
                                                val service =
                                                    AppClient.getInstance().provideSassJsonService(
                                                        domain,
                                                        PingService::class.java,
                                                        SINGLE_TEST_TIMEOUT
                                                    )
                                                // try catch HttpException/IOException/Exception
                                                val recordDuration = System.currentTimeMillis()
                                                // Only the testPing call is timed; building the
                                                // timestamp, the signature and the service falls
                                                // outside the measured duration.
                                                try {
                                                    val response =
                                                        service.testPing(timestamp, encryptAES)
                                                    val duration =
                                                        System.currentTimeMillis() - recordDuration
                                                    // Only code 200 counts as success; any other code,
                                                    // or any exception, scores Long.MAX_VALUE, so the
                                                    // domain sorts last but stays in the list. Example:
                                                    // a=120, b=failed, c=80 gives [c, a, b].
                                                    if (response.code == 200) {
                                                        Mloger.d("【测速】domain: $domain duration: $duration")
                                                        return@async domain to (duration)
                                                    } else {
                                                        Mloger.e("【测速】domain: $domain 业务错误: ${response.code}-${response.msg}")
                                                        return@async domain to Long.MAX_VALUE
                                                    }
                                                } catch (e: HttpException) {
                                                    Mloger.e("【测速】domain: $domain HTTP错误: ${e.cause}")
                                                    return@async domain to Long.MAX_VALUE
                                                } catch (e: IOException) {
                                                    Mloger.e("【测速】domain: $domain 网络错误: ${e.cause}")
                                                    return@async domain to Long.MAX_VALUE
                                                } catch (e: Exception) {
                                                    Mloger.e("【测速】domain: $domain 未知错误: ${e.cause}")
                                                    return@async domain to Long.MAX_VALUE
                                                }
                                            } catch (e: Exception) {
                                                // This outer catch handles failures while formatting
                                                // the timestamp, signing or creating the service,
                                                // before any request is sent.
                                                Mloger.e("【测速】domain: $domain 服务创建错误: ${e.cause}")
                                                return@async domain to Long.MAX_VALUE
                                            }
                                        }
                                    }

                                    // 等待所有请求返回, 抓取到所有结果
                                    results.addAll(deferreds.awaitAll())
                                }
                                // 等待所有验证完成
                                Mloger.i("【测速】测速任务完成 :$results")

                                // 按照响应时间排序并返回结果
                                val sortedResults =  results.sortedBy  { it.second }.map { it.first }

                                // 缓存结果
                                this@SpeedTest.lastSpeedTestResult = sortedResults
                                // The cache is written only on this success path. Because sortedBy
                                // is stable, domains with equal durations, such as several
                                // failures, keep their input order.
                                this@SpeedTest.lastSpeedTestTime = System.currentTimeMillis()

                                Mloger.d("【测速】测速任务完成，总耗时：${System.currentTimeMillis() - startTime}ms")
                                // This list becomes the value of withTimeoutOrNull and then the
                                // result of the Deferred.
                                sortedResults
                            } ?: run {
                                // On the overall timeout the caller's original list, in its
                                // original order, is returned, and the cache is left as it was.
                                Mloger.e("【测速】整体超时，返回原始列表")
                                domains
                            }
                        } catch (e: Exception) {
                            // Any other exception also falls back to the original list without
                            // touching the cache.
                            Mloger.e("【测速】测速任务发生意外错误: ${e.cause}")
                            domains
                        }
                        result
                    } finally {
                        // The shared slot is cleared whether the run succeeded, timed out or
                        // failed, so later callers either hit the cache or start a new task.
                        this@SpeedTest.currentSpeedTest = null
                    }
                }
                // The task is published so that callers checking outside the lock can join it
                // instead of starting another.
                currentSpeedTest = SpeedTestTask(currentDomainsSet, deferred)
                // Awaiting here keeps speedTestMutex held until the measurement completes.
                deferred.await()
            }
        }
    }


    /**
     * runBlocking blocks the calling thread for any wait on the lock plus the measurement itself.
     */
    fun speedTestBlocking(domains: List<String>): List<String> = runBlocking { speedTest(domains) }


    fun testConcurrentSpeedTest() = runBlocking {
        // Five calls overlap so that most of them should find either a running task or a fresh
        // cache.
        val concurrencyCount = 5  // 同时发起5个请求
        // This counts calls that returned without throwing, not separate measurements.
        val actualExecutionCount = AtomicInteger(0)  // 实际执行测速的次数

        coroutineScope {
            val results = List(concurrencyCount) { index ->
                async(Dispatchers.IO) {
                    try {
                        Mloger.d("【并发测试】开始执行第 ${index + 1} 个测速请求")
                        val startTime = System.currentTimeMillis()

                        // 模拟真实场景，添加随机延迟，使各请求稍微错开
                        delay((100..500).random().toLong())

                        // Odd indices pass the reversed list; the set is the same, so every call
                        // should share one cache entry or one task.
                        val testDomains = if (index % 2 == 0) {
                            HttpCons.entranceServices
                        } else {
                            HttpCons.entranceServices.reversed()
                        }

                        val result = speedTest(testDomains)
                        val endTime = System.currentTimeMillis()

                        Mloger.d("""
                            【并发测试】第 ${index + 1} 个测速请求完成
                            耗时：${endTime - startTime}ms
                            domains: $testDomains
                            结果：$result
                        """.trimIndent())

                        actualExecutionCount.incrementAndGet()
                        result
                    } catch (e: Exception) {
                        Mloger.e("【并发测试】第 ${index + 1} 个测速请求失败：${e.message}")
                        // A failed call contributes an empty list, which makes the consistency
                        // check below false.
                        emptyList()
                    }
                }
            }.awaitAll()

            // The check compares whole lists, order included, against the first result; it is true
            // when every call received the same ranked list.
            Mloger.d("""
                【并发测试】测试完成
                实际执行测速次数：${actualExecutionCount.get()}
                所有结果是否一致：${results.all { it == results.first() }}
            """.trimIndent())
        }
    }
}

/*
 * Holds the ad and tab switch config in a process-wide singleton, backed by a JSON copy in the
 * "switch_config" preferences. getConfigSwitch restores the cached copy into memory. loadConfig
 * fetches from AdApi and passes the result to onConfigLoad, which stores it in memory and in
 * preferences and posts a refresh event plus a sticky main-tab event. The getters read the
 * in-memory config and return false, 0, null or an empty string while none is loaded.
 * needShowSplashAd and needShowFeedAd combine a switch with a minimum interval since the last
 * stored show time.
 */
package com.jallalia.lib.cons

import com.google.gson.Gson
import com.jallalia.lib.api.bean.EventConfigRefresh
import com.jallalia.lib.api.bean.EventRefreshMainTab
import com.jallalia.lib.bean.PangolinAdInfo
import com.jallalia.lib.extend.subscribeBase
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.http.AdApi
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.utlis.JsonUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger
import java.util.concurrent.atomic.AtomicBoolean

object AdCons {
    /**
     * True only after a successful fetch; getConfigSwitch resets it to false, so the next
     * loadConfig fetches again.
     */
    var isGetConfig = false

    private var config: PangolinAdInfo? = null
    /**
     * Set while a fetch counts as running; onConfigLoad and the loadConfig error path clear it.
     */
    internal val isFetchConfig = AtomicBoolean(false)

    /**
     * Millisecond timestamp read from preferences on every access; 0 means never shown, which
     * needShowSplashAd treats as due.
     */
    var showSplashAdTime: Long
        get() = SPUtils.get("switch_config", "show_splash_ad_time", 0L)
        set(value) {
            SPUtils.put("switch_config", "show_splash_ad_time", value)
        }

    var showFeedAdTime: Long
        get() = SPUtils.get("switch_config", "show_feed_ad_time", 0L)
        set(value) {
            SPUtils.put("switch_config", "show_feed_ad_time", value)
        }

    /**
     * Parses the stored JSON on each read; an empty value or a Gson exception yields null.
     */
    private val cacheConfigSwitch: PangolinAdInfo?
        get() {
            val jsonString =
                SPUtils.get("switch_config", "pangolin_ad_info", "")
            return if (jsonString.isNullOrEmpty()) {
                null
            } else {
                try {
                    Gson().fromJson(jsonString, PangolinAdInfo::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
        }

    fun getConfigSwitch() {
        // Taken before the assignment, so the sticky tab event is posted only when config was
        // still null and a cached copy exists.
        val isFirst = config == null
        // With no cached copy, config becomes null, replacing any in-memory value.
        config = cacheConfigSwitch?.also {
            if (isFirst) {
                EventBusUtils.postSticky(EventRefreshMainTab(it.showDramaTab, it.dramaTabName))
            }
        }
        isGetConfig = false
        if (isFetchConfig.get()) {
            return
        }
        isFetchConfig.set(true)
    }

    internal fun onConfigLoad(config: PangolinAdInfo) {
        Mloger.d("onConfigLoad $config")
        // Memory, preferences and both events are updated before isFetchConfig is cleared.
        this.config = config
        isGetConfig = true
        SPUtils.put(
            "switch_config",
            "pangolin_ad_info",
            JsonUtils.toJsonData(config)
        )
        EventBusUtils.post(EventConfigRefresh(TimeUtils.getServerMillis()))
        // Sticky, so a subscriber that registers later still gets the latest drama tab setting.
        EventBusUtils.postSticky(EventRefreshMainTab(config.showDramaTab, config.dramaTabName))
        isFetchConfig.set(false)
    }

    /**
     * result runs once per call: at once when already loaded, otherwise after success or error; an
     * error keeps the old config.
     */
    fun loadConfig(result: () -> Unit) {
        if (isGetConfig) {
            result()
            return
        }
        isFetchConfig.set(true)
        AdApi.instance.adInfo.subscribeRes(success = { info ->
            onConfigLoad(info)
            result()
        }, error = { _, _, _ ->
            isFetchConfig.set(false)
            result()
        })
    }

    fun showPangolinConversationAd(): Boolean = config?.sessionListAd ?: false

    fun showPangolinGroupSessionAd(): Boolean = config?.groupSessionTopAd ?: false

    fun showPangolinExploreAd(): Boolean = config?.explorePageAd ?: false

    fun showPangolinAddFriendAd(): Boolean = config?.addFriendPageAd ?: false

    private fun showSplashAd(): Boolean = config?.openScreenAd ?: false

    fun showFeedAd(): Boolean = config?.openFeedAd ?: false

    private fun showSplashAdInterval(): Int = config?.openScreenAdInterval ?: 0

    private fun showFeedAdInterval(): Int = config?.feedAdInterval ?: 0

    fun continuousCount(): Int? = config?.continuousCount

    fun unlockCount(): Int? = config?.unlockCount

    fun showDramaTab(): Boolean = config?.showDramaTab ?: false

    fun dramaTabTitle(): String = config?.dramaTabName ?: ""

    /**
     * The interval is in seconds, hence the factor 1000. Example: an interval of 30 with the last
     * show 20000 ms ago gives 20000 > 30000, false; past 30000 ms it becomes true. With no config
     * the switch reads false.
     */
    fun needShowSplashAd(): Boolean {
        if (!showSplashAd()) {
            return false
        }
        if (showSplashAdTime == 0L) {
            return true
        } else {
            val timeInterval = TimeUtils.getServerMillis() - showSplashAdTime
            Mloger.d("needShowSplashAd $timeInterval ${showSplashAdInterval() * 1000}")
            if (timeInterval > showSplashAdInterval() * 1000) {
                return true
            }
        }
        return false
    }

    /**
     * Same rule as needShowSplashAd, using the feed switch, feedAdInterval and showFeedAdTime.
     */
    fun needShowFeedAd(): Boolean {
        if (!showFeedAd()) {
            return false
        }
        if (showFeedAdTime == 0L) {
            return true
        } else {
            val timeInterval = TimeUtils.getServerMillis() - showFeedAdTime
            Mloger.d("needShowFeedAd $timeInterval ${showFeedAdInterval() * 1000}")
            if (timeInterval > showFeedAdInterval() * 1000) {
                return true
            }
        }
        return false
    }

    fun reportClickDramaTab() {
        // The response is ignored by the empty lambda.
        AdApi.instance.reportDramaClick().subscribeBase { }
    }
}

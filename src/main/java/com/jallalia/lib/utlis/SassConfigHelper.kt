/*
 * Keeps the SaaS configuration for the current server id, serving it from memory first and from
 * the persisted JSON second. getConfig fetches it from the network, using isRequesting,
 * isGetConfig and timeNow to skip overlapping requests and repeats within five seconds.
 * onConfigLoad then updates memory, storage and the timestamp before posting refresh events over
 * EventBus. The fallback getters turn an absent or all-zero register or login config into an
 * all-enabled default for RegisterConfigManager. Separately, getVersionStatus sets isUnderReview,
 * asking the server only when AppUtils.isYybChannel is true and the network is available.
 */
package com.jallalia.lib.utlis

import android.text.TextUtils
import com.blankj.utilcode.util.GsonUtils
import com.jallalia.lib.R
import com.jallalia.lib.api.bean.EventRegisterConfigRefresh
import com.jallalia.lib.api.bean.EventSassConfigRefresh
import com.jallalia.lib.bean.AuthConfig
import com.jallalia.lib.bean.AuthMethod
import com.jallalia.lib.bean.BeanSaasConfig
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.cons.SassCons
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.http.SassHttpApi
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.JsonUtils
import com.jallalia.utlis.NetworkUtil
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

object SassConfigHelper {

    private const val SP_SASS_CONFIG_KEY = "saas_config_key"
    private const val SP_SASS_CONFIG_NAME = "saas_config"

    /**
     * Set when getConfig starts a request and cleared in both its failure and success callbacks.
     */
    internal var isRequesting = false
    /**
     * Together with timeNow this opens a five-second reuse window. It is set only by a non-null
     * onConfigLoad and cleared when a request starts or the cache is deleted.
     */
    private var isGetConfig = false

    private var timeNow = 0L
    /**
     * The in-memory copy, which getCurrentSaasConfig prefers over the cache.
     */
    private var mConfig: BeanSaasConfig? = null

    /**
     * Written by getVersionStatus, and also clearable from inside the module because it is
     * internal.
     */
    internal var isUnderReview = false

    fun isUnderReview(): Boolean = isUnderReview

    internal fun setDefaultServerErrorMessage(): String {
        return Utils.getContext().resources.getString(R.string.txt_server_error)
    }

    fun getConfig() {
        Mloger.d("[SassConfigHelper] getConfig called, isRequesting: $isRequesting, isGetConfig: $isGetConfig")
        if (isRequesting) {
            Mloger.d("[SassConfigHelper] Already requesting config, skipping duplicate request")
            return
        }
        // Uses the server clock. If the last load was at server time T, a call at T+3000 ms
        // reposts the held config as a success event without a request, while a call at T+5000 ms
        // or later fetches again.
        if (isGetConfig && TimeUtils.getServerMillis() - timeNow < 5 * 1000) {
            Mloger.d("[SassConfigHelper] Recently fetched config, skipping request")
            mConfig?.let {
                EventBusUtils.post(EventRegisterConfigRefresh(it.registerConfigV2, it.loginConfigV2, true, null))
            }
            return
        }
        // Loading the cache first lets the getters answer while the request is pending. Clearing
        // isGetConfig keeps the reuse window closed if the request fails.
        mConfig = getCacheConfig()
        isGetConfig = false
        isRequesting = true

        // A failure posts null configs with success false and a "code: message" string, leaving
        // mConfig at the cached value.
        subscribeRes(
            api = SassHttpApi.getInstance().getConfig(),
            onFailure = { statusCode, errMsg, errObj ->
                Mloger.d("[getConfig] onFailure [statusCode]$statusCode [errMsg]$errMsg [errObj]$errObj")
                isRequesting = false

                EventBusUtils.post(EventRegisterConfigRefresh(null, null, false, "$statusCode: $errMsg"))
            },
            result = {
                isRequesting = false
                onConfigLoad(it)
            }
        )
    }

    /**
     * Null data is ignored: no state change, no storage write, no event, and isGetConfig stays
     * false.
     */
    internal fun onConfigLoad(data: BeanSaasConfig?) {
        data?.let { beanSaasConfig ->
            isGetConfig = true
            mConfig = beanSaasConfig

            // The key carries the server id, so each server keeps its own entry, while the filings
            // value goes to a separate "switch_config" store.
            SPUtils.put(SP_SASS_CONFIG_NAME, "${SP_SASS_CONFIG_KEY}_${SassCons.serverId}", JsonUtils.toJsonData(beanSaasConfig))
            SPUtils.put("switch_config","bei_an",beanSaasConfig.filings)
            timeNow = TimeUtils.getServerMillis()
            // Events are posted only after memory, storage and timeNow are updated, so listeners
            // read the new config.
            EventBusUtils.post(EventRegisterConfigRefresh(beanSaasConfig.registerConfigV2, beanSaasConfig.loginConfigV2, true, null))
            EventBusUtils.post(EventSassConfigRefresh(timeNow))
        }
    }

    /**
     * Returns null for a missing or empty string, otherwise the config parsed with Gson.
     */
    private fun getCacheConfig(): BeanSaasConfig? {
        val registerConfig = MMKVUtils.getString(
            SP_SASS_CONFIG_NAME,
            "${SP_SASS_CONFIG_KEY}_${SassCons.serverId}", ""
        )

        if (TextUtils.isEmpty(registerConfig)) {
            return null
        }
        return GsonUtils.fromJson(registerConfig, BeanSaasConfig::class.java)
    }

    /**
     * 静默获取服务器配置
     */
    fun fetchConfig(onFailure: ((Int, String, Any?) -> Unit), result: ((BeanSaasConfig) -> Unit)) {

        // Leaves mConfig, the cache and the request flags untouched. On failure the server message
        // is replaced by the localized txt_server_error text, while the status code and errObj are
        // kept.
        subscribeRes(
            api = SassHttpApi.getInstance().getConfig(),
            onFailure = { statusCode, errMsg, errObj ->
                Mloger.d("[fetchConfig] onFailure [statusCode]$statusCode [errMsg]$errMsg [errObj]$errObj")

                onFailure.invoke(statusCode, setDefaultServerErrorMessage(), errObj)
            },
            result = { result.invoke(it) }
        )
    }

    /**
     * The result is false, and isUnderReview is reset, when not on that channel or when offline. A
     * request failure also yields false but leaves isUnderReview as it was.
     */
    fun getVersionStatus(result: (Boolean) -> Unit) {
        val showCheck = AppUtils.isYybChannel()
        Mloger.d("[getVersionStatus] showCheck $showCheck")
        if (!showCheck) {
            isUnderReview = false

            result.invoke(false)
            return
        }

        val networkAvailable = NetworkUtil.isNetworkAvailable()
        Mloger.d("[getVersionStatus] networkAvailable $networkAvailable")
        if (!networkAvailable) {
            isUnderReview = false

            result.invoke(false)
            return
        }

        subscribeRes(
            api = SassHttpApi.getInstance().getVersionStatus(),
            onFailure = { statusCode, errMsg, errObj ->
                Mloger.d("[getVersionStatus] onFailure [statusCode]$statusCode [errMsg]$errMsg [errObj]$errObj")

                result.invoke(false)
            },
            result = {
                Mloger.d("[getVersionStatus] onSuccess [statusCode]$it")

                isUnderReview = it.isUnderReview
                if (isUnderReview()) {
                    // While the response reports review, its app id is checked through
                    // HttpCons.checkServerId. The result mirrors that check, and a failed check
                    // clears isUnderReview.
                    HttpCons.checkServerId(appId = it.appId) { success, errorCode, errorMsg ->
                        Mloger.d("[getVersionStatus] [checkServerId] onSuccess [success]$success [errorCode]$errorCode [errorMsg]$errorMsg")
                        if (!success)
                            isUnderReview = false

                        result.invoke(success)
                    }
                } else
                    result.invoke(false)
            }
        )

    }

    fun getCurrentSaasConfig(): BeanSaasConfig? {
        // While mConfig is null, the cache is read and parsed again on every call.
        return mConfig ?: getCacheConfig()
    }

    // 删除saas配置缓存
    fun deleteCurrentSaasConfig() {
        // Clears the whole store name, which covers the entries for every server id. The next
        // getConfig asks again rather than re-posting the deleted config.
        mConfig = null
        isGetConfig = false
        SPUtils.clear(SP_SASS_CONFIG_NAME)
    }

    /**
     * 获取缓存的注册配置
     * @return RegisterConfigV2 实体类
     */
    fun getCachedRegisterConfigV2(): AuthConfig? {
        // Reads only the persisted copy, ignoring the in-memory one.
        return getCacheConfig()?.registerConfigV2
    }
    
    /**
     * 检查是否为首次启动（无缓存配置）
     * @return true表示首次启动，false表示已有配置
     */
    fun isFirstLaunch(): Boolean {
        return getCacheConfig() == null
    }
    
    /**
     * 获取注册配置，如果不存在或全部为0则返回默认配置
     * @return RegisterConfigV2 实体类（确保返回非null值）
     */
    fun getRegisterConfigV2WithFallback(): AuthConfig {
        // A stored config with only account = 1 is returned as is, while a missing or all-zero one
        // becomes the all-1 default.
        val currentConfig = getCurrentSaasConfig()?.registerConfigV2
        
        // 检查当前配置是否有效（不全为0）
        if (currentConfig != null && hasAnyRegisterV2MethodEnabled(currentConfig)) {
            return currentConfig
        }
        
        // 返回默认配置：全部为1（启用）
        return AuthConfig(
            mail = AuthMethod(verify = 1, password = 1),
            phone = AuthMethod(verify = 1, password = 1),
            account = 1
        )
    }
    fun getLoginConfigV2WithFallback(): AuthConfig {
        val currentConfig = getCurrentSaasConfig()?.loginConfigV2
        // Login uses the same non-zero test and the same all-1 default as registration.
        if (currentConfig != null && hasAnyRegisterV2MethodEnabled(currentConfig)) {
            return currentConfig
        }

        return AuthConfig(
            mail = AuthMethod(verify = 1, password = 1),
            phone = AuthMethod(verify = 1, password = 1),
            account = 1
        )
    }
    /**
     * 检查 RegisterConfigV2 是否至少有一项功能启用
     * @param config RegisterConfigV2 配置对象
     * @return true表示至少有一项功能启用，false表示全部禁用
     */
    private fun hasAnyRegisterV2MethodEnabled(config: AuthConfig): Boolean {
        // Any non-zero value, including a negative one, counts as enabled.
        return (config.mail.verify != 0) || (config.mail.password != 0) ||
               (config.phone.verify != 0) || (config.phone.password != 0) ||
               (config.account != 0)
    }
    
    /**
     * 获取注册配置的简短描述
     * @return 配置的简短描述字符串
     */
    fun getRegisterConfigV2Summary(): String {
        // Built from the fallback, so it describes the effective config rather than the raw stored
        // one.
        val config = getRegisterConfigV2WithFallback()
        return "RegisterConfigV2[mail=${config.mail}, phone=${config.phone}, account=${config.account}]"
    }
}

/*
 * Keeps the app's language choice, either follow the system or one fixed locale, and applies it
 * through MultiLanguages. The follow-system flag is stored with SPUtils and defaults to true. A
 * fixed choice is stored by MultiLanguages as the app language, and getCurLocale combines the two,
 * returning the FOLLOW_SYSTEM sentinel while the flag is set. init registers a listener that
 * re-applies the system language when the system changes, then runs initLanguage. applyLanguage
 * takes a Locale from getLanguageSelectionList, writes the flag and the app language, updates the
 * IM cache and, when MultiLanguages reports a change, restarts the main screen.
 */
package com.jallalia.lib.utlis

import android.app.Application
import android.content.ComponentName
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.hjq.language.MultiLanguages
import com.hjq.language.OnLanguageListener
import com.jallalia.lib.R
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.widget.dialog.ItemCenterList
import com.jallalia.utlis.ILocaleProvider
import com.tencent.mars.xlog.Mloger

import java.util.Locale

import kotlinx.coroutines.delay

/**
 * getLanguage is the only ILocaleProvider member overridden here.
 */
object IntlUtils : ILocaleProvider {
    
    private const val SP_KEY_LANGUAGE = "language_settings"

    private const val SP_KEY_FOLLOW_SYSTEM = "is_follow_system"
    
    // 跟随系统的虚拟标识
    private val FOLLOW_SYSTEM = Locale("follow_system", "follow_system")
    
    /**
     * Holds the last selection, which applyLanguage compares against to skip repeats. It is
     * FOLLOW_SYSTEM while following, otherwise the chosen or default locale, and stays Locale.ROOT
     * until initLanguage runs.
     */
    private var mCurLocale: Locale = Locale.ROOT
    
    /**
     * The selection list, system matching and fallback all iterate this list. A locale added here
     * without a getDisplayName case gets its displayLanguage as its title.
     */
    private val supportedLocales: List<Locale> =
        listOf(Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE)
    private val defaultLocale: Locale = Locale.SIMPLIFIED_CHINESE

    /**
     * Returns a copy, so callers cannot change the list used for matching.
     */
    fun getSupportedLocales(): List<Locale> = supportedLocales.toList()
    fun getDefaultLocale(): Locale = defaultLocale
    
    /**
     * A missing key reads as true, so a fresh install follows the system language.
     */
    internal fun isAppFollowSystem(): Boolean {
        val spUtils = SPUtils.getInstance(SP_KEY_LANGUAGE)
        return spUtils.getBoolean(SP_KEY_FOLLOW_SYSTEM, true)
    }
    
    /**
     * Only applyLanguage writes this flag; the listener, handleSystemLanguageChange and
     * getCurLocale read it.
     */
    private fun setAppFollowSystem(value: Boolean) {
        val spUtils = SPUtils.getInstance(SP_KEY_LANGUAGE)
        spUtils.put(SP_KEY_FOLLOW_SYSTEM, value)
        Mloger.d("setAppFollowSystem: $value")
    }
    
    /**
     * Uses exact Locale equality, so zh_CN shows 简体中文 but bare zh falls to displayLanguage, which
     * is rendered in the device's default locale.
     */
    private fun getDisplayName(locale: Locale): String = when {
        locale == FOLLOW_SYSTEM -> StringUtils.getString(R.string.follow_system)
        locale == Locale.SIMPLIFIED_CHINESE -> "简体中文"
        locale == Locale.TRADITIONAL_CHINESE -> "繁體中文"
        locale == Locale.US -> "English"
        else -> locale.displayLanguage.ifEmpty { "未知语言" }
    }

    /**
     * getCurLocale returns FOLLOW_SYSTEM while following, so in that mode no supported locale is
     * marked selected, only the follow-system row.
     */
    private val Locale.isCurrentLanguage: Boolean
        get() = getCurLocale() == this

    /**
     * Rows come in a fixed order: follow-system first, then one per supported locale. The Locale
     * in each Pair can be passed to applyLanguage as is.
     */
    fun getLanguageSelectionList(): Array<Pair<ItemCenterList, Locale>> = buildList {
        // 跟随系统选项
        add(
            Pair(
                ItemCenterList(
                    title = getDisplayName(FOLLOW_SYSTEM),
                    icon = R.drawable.icon_language_checked,
                    select = isFollowSystem
                ), FOLLOW_SYSTEM
            )
        )
        
        // 支持的语言选项
        supportedLocales.forEach { locale ->
            add(
                Pair(
                    ItemCenterList(
                        title = getDisplayName(locale),
                        icon = R.drawable.icon_language_checked,
                        select = locale.isCurrentLanguage
                    ), locale
                )
            )
        }
    }.toTypedArray()
    
    /**
     * 检查系统语言是否在支持列表中（精确匹配，中文按简体/繁体分别匹配）
     */
    private fun isSystemLanguageSupported(): Boolean {
        // A system locale counts as supported when it equals a listed locale or has the same
        // Chinese script. For example, zh-HK makes isTraditionalChineseLocale true and matches
        // zh_TW, while ja-JP matches nothing and gives false.
        val systemLanguage = MultiLanguages.getSystemLanguage(Utils.getApp())
        return supportedLocales.any { supportedLocale ->
            // 精确匹配
            systemLanguage == supportedLocale ||
                    // 中文模糊匹配：简体中文匹配简体中文变体
                    (supportedLocale == Locale.SIMPLIFIED_CHINESE && isSimplifiedChineseLocale(
                        systemLanguage
                    )) ||
                    // 繁体中文匹配繁体中文变体
                    (supportedLocale == Locale.TRADITIONAL_CHINESE && isTraditionalChineseLocale(
                        systemLanguage
                    )) ||
                    // 英文模糊匹配：English 匹配所有英文变体
                    (supportedLocale == Locale.US && systemLanguage.language.equals("en", true))
        }
    }
    
    /**
     * 返回与系统语言匹配的支持语言，没有匹配时返回默认语言（精确匹配，中文按简体/繁体分别匹配）
     */
    private fun getSystemLanguageOrDefault(): Locale {
        // Uses the same predicate as isSystemLanguageSupported but returns the first match, so
        // system zh-SG gives zh_CN. When that check was false nothing matches here, and the result
        // is defaultLocale.
        val systemLanguage = MultiLanguages.getSystemLanguage(Utils.getApp())
        return supportedLocales.firstOrNull { supportedLocale ->
            // 精确匹配
            systemLanguage == supportedLocale ||
                    // 中文模糊匹配：简体中文匹配简体中文变体
                    (supportedLocale == Locale.SIMPLIFIED_CHINESE && isSimplifiedChineseLocale(
                        systemLanguage
                    )) ||
                    // 繁体中文匹配繁体中文变体
                    (supportedLocale == Locale.TRADITIONAL_CHINESE && isTraditionalChineseLocale(
                        systemLanguage
                    )) ||
                    // 英文模糊匹配：English 匹配所有英文变体
                    (supportedLocale == Locale.US && systemLanguage.language.equals("en", true))
        } ?: defaultLocale
    }
    
    /**
     * 检查语言是否在支持列表中（精确匹配，中文按简体/繁体分别匹配）
     */
    private fun isSupportedLanguage(locale: Locale): Boolean {
        // Same matching, applied to a caller's locale: zh-Hant-HK counts as supported even though
        // only zh_TW is listed, and it is then stored as zh-Hant-HK.
        return supportedLocales.any { supportedLocale ->
            // 精确匹配
            locale == supportedLocale ||
                    // 中文模糊匹配：简体中文匹配简体中文变体
                    (supportedLocale == Locale.SIMPLIFIED_CHINESE && isSimplifiedChineseLocale(locale)) ||
                    // 繁体中文匹配繁体中文变体
                    (supportedLocale == Locale.TRADITIONAL_CHINESE && isTraditionalChineseLocale(
                        locale
                    )) ||
                    // 英文模糊匹配：English 匹配所有英文变体
                    (supportedLocale == Locale.US && locale.language.equals("en", true))
        }
    }

    /**
     * MultiLanguages.init runs before the listener is set and before initLanguage reads any stored
     * language.
     */
    fun init(context: Application) {
        MultiLanguages.init(context)
        MultiLanguages.setOnLanguageListener(object : OnLanguageListener {
            override fun onAppLocaleChange(oldLocale: Locale, newLocale: Locale) {
                Mloger.d("监听到应用切换了语种，旧语种：$oldLocale，新语种：$newLocale")
            }

            // Only the system callback acts; app-language changes are just logged.
            override fun onSystemLocaleChange(oldLocale: Locale, newLocale: Locale) {
                Mloger.d("监听到系统切换了语种，旧语种：$oldLocale，新语种：$newLocale")
                // 跟随系统时才需要同步当前系统语言到应用语言；手动设置语言时不应覆写用户选择。
                if (isAppFollowSystem()) {
                    handleSystemLanguageChange()
                }
            }
        })
        // Runs after the listener is registered, so startup and later system changes both go
        // through handleSystemLanguageChange.
        initLanguage()
    }

    /**
     * 当系统语言变化时，若 App 为"跟随系统"模式，把系统语言应用到 App。
     */
    internal fun handleSystemLanguageChange() {
        // 仅当处于"跟随系统"模式时才应用系统语言变化
        if (!isAppFollowSystem()) {
            // 非跟随系统模式：保留用户手动设置的语言，不做任何改动
            return
        }

        val app = Utils.getApp()
        // A supported system language clears the stored app language. Otherwise
        // getSystemLanguageOrDefault, which here always yields defaultLocale, is pinned, so system
        // fr-FR pins zh_CN.
        val nextLocale = if (isSystemLanguageSupported()) {
            // 清除 App 设置，跟随系统语言
            null
        } else {
            // 使用系统语言或默认语言
            getSystemLanguageOrDefault()
        }

        // 同步到 App 本地缓存
        if (nextLocale == null) {
            MultiLanguages.clearAppLanguage(app)
        } else {
            MultiLanguages.setAppLanguage(app, nextLocale)
        }
        // Set on both paths, so a later follow-system pick in applyLanguage returns early as a
        // repeat. Unlike applyLanguage, this path never restarts an activity.
        mCurLocale = FOLLOW_SYSTEM
    }

    private fun initLanguage() {
        // A stored choice stays in force at startup; while following the system, the system's
        // language is applied as on a system change.
        mCurLocale = getCurLocale()
        if (isAppFollowSystem()) {
            handleSystemLanguageChange()
        }
    }

    fun applyLanguage(locale: Locale, context: AppCompatActivity) {
        Mloger.d("applyLanguage: 设置语言 ${getDisplayName(locale)}, 当前语言: ${getDisplayName(mCurLocale)}")

        // A repeat pick returns before any preference or MultiLanguages write. After init in
        // follow mode, choosing follow-system again does nothing.
        if (mCurLocale == locale) return
        // Recorded before the branch, so the record matches the pick even when MultiLanguages
        // reports no change.
        mCurLocale = locale
        
        // changeFlag is the Boolean returned by whichever MultiLanguages call runs last in the
        // chosen branch. Only true triggers the restart below.
        val changeFlag = when {
            // 用户选择跟随系统
            locale == FOLLOW_SYSTEM -> {
                setAppFollowSystem(true)
                // 检查系统语言是否在支持列表中
                if (isSystemLanguageSupported()) {
                    Mloger.d("applyLanguage: 系统语言在支持列表中，跟随系统")
                    // 清除 App 设置，跟随系统语言
                    MultiLanguages.clearAppLanguage(context)
                } else {
                    // 使用默认语言
                    val targetLocale = getSystemLanguageOrDefault()
                    Mloger.d("applyLanguage: 系统语言不在支持列表中，使用默认语言: ${getDisplayName(targetLocale)}")
                    MultiLanguages.setAppLanguage(context, targetLocale)
                }
            }
            // 用户选择指定语言
            else -> {
                // A fixed pick turns the flag off, so later system changes are ignored by the
                // listener.
                setAppFollowSystem(false)
                // 检查选择的语言是否在支持列表中
                if (isSupportedLanguage(locale)) {
                    Mloger.d("applyLanguage: 设置为指定语言: ${getDisplayName(locale)}")
                    // 设置为选择的语言
                    MultiLanguages.setAppLanguage(context, locale)
                } else {
                    // 不在支持列表中，使用默认语言
                    Mloger.w("applyLanguage: 选择的语言不在支持列表中: ${locale.toLanguageTag()}, 使用默认语言")
                    // Overwrites the rejected pick, so the next applyLanguage compares against
                    // what was actually stored.
                    mCurLocale = defaultLocale
                    MultiLanguages.setAppLanguage(context, defaultLocale)
                }
            }
        }

        // 重启之前更新 IM 缓存中的语言
        val needDelay = AroProviderUtils.getInstance().getIMCache()?.updateLanguage() == true

        // The IM cache update above runs on every non-repeat pick, even without a restart.
        // needDelay is true only when a cache exists and its updateLanguage returns true, and it
        // adds 300 ms before the restart.
        if (changeFlag) {
            mLaunchJob(mMain) {
                Mloger.d("need delay $needDelay")
                if (needDelay) {
                    delay(300)
                }

                // MainActivity is named by a string, so moving or renaming that class breaks this
                // restart without a compile error. NEW_TASK with CLEAR_TASK drops the back stack,
                // so every screen is recreated.
                val intent = Intent().apply {
                    component = ComponentName(
                        context, "com.jallalia.entry.ui.MainActivity"
                    )
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                }
                context.startActivity(intent)
                context.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
                // Runs after startActivity and overridePendingTransition, so the slide animation
                // covers the switch away from this activity.
                context.finish()
            }
        }
    }

    fun getCurLocale(): Locale {
        // Returns the FOLLOW_SYSTEM sentinel, not a real locale, while the flag is set. Otherwise
        // it returns the stored app language, or defaultLocale when MultiLanguages returns null.
        return if (isAppFollowSystem()) FOLLOW_SYSTEM else MultiLanguages.getAppLanguage(Utils.getApp()) ?: defaultLocale
    }
    
    /**
     * Following the system gives the follow_system string; a fixed zh_TW gives 繁體中文.
     */
    val curLocaleString: String
        get() = getDisplayName(getCurLocale())
    
    fun getCurSystemLocale(): Locale {
        // 返回当前设备系统语言
        val systemLanguage = MultiLanguages.getSystemLanguage(Utils.getApp())
        Mloger.d("getCurSystemLocale 系统语言: ${systemLanguage.toLanguageTag()}")
        return systemLanguage
    }

    /**
     * 判断当前语言是否为简体中文
     */
    fun isSimplifiedChinese(): Boolean = isSimplifiedChineseLocale(getAppLocale())

    /**
     * 判断当前 App 是否设置为"跟随系统"
     */
    val isFollowSystem: Boolean
        get() = isAppFollowSystem()
    
    /**
     * 判断当前语言是否为英文
     */
    fun isEnglish(): Boolean = getAppLocale() == Locale.US
    
    /**
     * 获取当前语言标识符
     * 返回 "zh-Hans" (简体中文), "zh-Hant" (繁体中文), "en" (英文), "ja" (日语), "ko" (韩语)
     */
    override fun getLanguage(): String {
        // Reads getAppLocale, not getCurLocale, so the FOLLOW_SYSTEM sentinel never reaches the
        // mapping.
        return getLanguageCode(getAppLocale())
    }
    
    /**
     * 获取语言代码
     */
    private fun getLanguageCode(locale: Locale): String {
        // The two Chinese checks come first and never both hold. Other languages get their own
        // code only for en, ja and ko, so fr-FR returns zh-Hans.
        return when {
            isSimplifiedChineseLocale(locale) -> "zh-Hans"
            isTraditionalChineseLocale(locale) -> "zh-Hant"
            locale.language.equals("en", true) -> "en"
            locale.language.equals("ja", true) -> "ja"
            locale.language.equals("ko", true) -> "ko"
            else -> "zh-Hans" // 默认简体中文
        }
    }

    /**
     * 获取当前 App 语言 Locale
     */
    fun getAppLocale(): Locale {
        // isSimplifiedChinese, isEnglish and getLanguage all read the app language through this
        // method.
        return MultiLanguages.getAppLanguage(BaseApp.instance())
    }
    
    /**
     * 将语言参数追加到 URL 中
     * 
     * @param url 原始 URL
     * @return 追加语言参数后的 URL
     */
    fun appendLanguageParam(url: String): String {
        val langParam = "lang=${getLanguage()}"
        // Only looks for a '?' anywhere in the string: a/b?c=1 becomes a/b?c=1&lang=zh-Hans and
        // a/b becomes a/b?lang=zh-Hans. An existing lang parameter is not replaced.
        return if (url.contains("?")) {
            "$url&$langParam"
        } else {
            "$url?$langParam"
        }
    }
    
    /**
     * 判断 Locale 是否为简体中文
     * 匹配所有变体：zh-CN, zh（无地区码）, 携带脚本标识的 zh 变体等
     */
    private fun isSimplifiedChineseLocale(locale: Locale): Boolean {
        // 匹配所有中文语言代码：zh, zh-CN, zh-SG
        if (!locale.language.equals("zh", true)) return false
        
        // toLanguageTag puts the script right after the language, so zh-Hans-HK counts as
        // simplified before the HK region rule is reached.
        val tag = locale.toLanguageTag()
        
        // 检查明确的脚本标识
        if (tag.contains("zh-Hans")) return true        // 简体脚本
        if (tag.contains("zh-Hant")) return false       // 繁体脚本
        
        // 根据地区判断：中国大陆地区使用简体
        val countryCode = locale.country.uppercase()
        // Without a script, zh-TW, zh-HK and zh-MO are traditional, while zh-CN, zh-SG and bare zh
        // with an empty country are simplified. For any zh locale this and
        // isTraditionalChineseLocale give opposite answers; for other languages both return false.
        return when (countryCode) {
            "HK", "MO", "TW" -> false  // 香港、澳门、台湾使用繁体
            else -> true  // 其他地区（包括中国大陆、新加坡等）默认简体
        }
    }
    
    /**
     * 判断 Locale 是否为繁体中文
     * 匹配：zh-TW, zh-HK, zh-MO, zh-Hant（新加坡不在此类别）
     */
    private fun isTraditionalChineseLocale(locale: Locale): Boolean {
        // 匹配以 zh 开头的语言代码，大小写不敏感
        if (!locale.language.equals("zh", true)) return false
        
        val tag = locale.toLanguageTag()
        
        // 检查明确的繁体脚本标识
        if (tag.contains("zh-Hant")) return true
        if (tag.contains("zh-Hans")) return false
        
        // 根据地区判断：香港、澳门、台湾使用繁体
        val countryCode = locale.country.uppercase()
        // Mirrors the simplified check with the answers swapped: zh-Hant-SG is traditional through
        // its script, while zh-SG without a script is not.
        return when (countryCode) {
            "HK", "MO", "TW" -> true
            else -> false
        }
    }
}

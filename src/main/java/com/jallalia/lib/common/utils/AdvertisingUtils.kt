/*
 * Fetches ads for the last saved province, stores one per display position as JSON through
 * SPUtils, and shows the position-1 ad in a conversation-list dialog. show() chooses between the
 * network and cached paths by the REQUEST_NET flag, which a successful fetch or fail code 2333
 * clears. The showed field (0, NEXT_SHOW, NEVER_SHOW) carries dismissal across saves. click()
 * reports each ad at most once per day, then acts on its type.
 */
package com.jallalia.lib.common.utils

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.google.gson.Gson
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.common.bean.BeanConversionAd
import com.jallalia.lib.common.http.OtherSocketApi
import com.jallalia.lib.extend.show
import com.jallalia.utlis.JsonUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.utlis.SPUtils

/**
 * 会话列表广告
 */
class AdvertisingUtils {

    /**
     * 需要请求时拉取广告并保存到本地, 否则直接弹出本地未显示过的会话列表广告
     */
    fun show(context: Context) {
        // Defaults to true, so a call with no stored flag fetches from the network.
        if (SPUtils.get(REQUEST_NET, true)) {
            (SPUtils.get("last_province", "全部") ?: "全部").apply {
                OtherSocketApi.adMulAd(this)
                        .setOnFail_2 { failCode, _, _ ->
                            if (failCode == 2333) {
                                // Only fail code 2333 disables fetching and wipes the stored ads;
                                // any other failure leaves the flag true, so the next show()
                                // fetches again.
                                setRequestNet(false)
                                clearAllAd()
                            }
                        }
                        .setOnSuss_2 { data, _ ->
                            if (!data.isNullOrEmpty()) {
                                // 1. 删掉status!=1的记录, 2. 按rank排序
                                data.removeAll { it.status != 1 }
                                if (data.size > 1) {
                                    // Descending rank puts the lowest rank last, which lastOrNull
                                    // picks: ranks 5 and 2 at position 2 sort to [5, 2], so the
                                    // rank-2 ad is used.
                                    data.sortByDescending { it.rank }
                                }
                                // 1. 根据位置确认广告 2. 覆盖本地广告
                                data.lastOrNull { it.position == 1 }?.let {
                                    showDialog(context, it)
                                } ?: saveAd(CONVERSATION_AD, null)     //没有要弹出的广告, 则清除该广告
                                // A slot with no ad gets null, which erases its old record.
                                saveAd(CHAT_SINGLE_INPUT_AD_2, data.lastOrNull { it.position == 2 })
                                saveAd(CHAT_GROUP_INPUT_AD_3, data.lastOrNull { it.position == 3 })
                                saveAd(CHAT_GROUP_TOP_AD_4, data.lastOrNull { it.position == 4 })
                                saveAd(CHAT_GROUP_TOP_AD_NEW_5, data.lastOrNull { it.position == 5 })
                                saveAd(CHAT_GROUP_RED_PAGE_AD_8, data.lastOrNull { it.position == 8 })
                                saveAd(CHAT_SINGLE_RED_PAGE_AD_9, data.lastOrNull { it.position == 9 })
                            } else {
                                clearAllAd()
                            }
                            // Runs after both branches, so later calls use the cache until
                            // setRequestNet(true).
                            setRequestNet(false)
                        }
            }
        } else {
            getAd(CONVERSATION_AD)?.apply {
                // Only showed 0 is shown from the cache; showDialog saves NEXT_SHOW, so a later
                // cached call skips it.
                if (showed == 0) {//0: 从来没显示过
                    showDialog(context, this)
                }
            }
        }
    }

    private fun clearAllAd() {
        saveAd(CONVERSATION_AD, null)
        saveAd(CHAT_GROUP_TOP_AD_4, null)
        saveAd(CHAT_GROUP_INPUT_AD_3, null)
        saveAd(CHAT_SINGLE_INPUT_AD_2, null)
        saveAd(CHAT_GROUP_TOP_AD_NEW_5, null)
        saveAd(CHAT_GROUP_RED_PAGE_AD_8, null)
        saveAd(CHAT_SINGLE_RED_PAGE_AD_9, null)
    }

    private fun showDialog(context: Context, ad: BeanConversionAd) {
        // saveAd may replace this with NEVER_SHOW when the stored ad has the same id and was
        // already dismissed, which the check below relies on.
        ad.showed = NEXT_SHOW
        saveAd(CONVERSATION_AD, ad)
        // Example: stored id 7 with showed 2 and incoming id 7, so saveAd copies 2 back, writes
        // nothing, and no dialog opens.
        if (ad.showed == NEVER_SHOW) {
            return
        }
        // The confirm button is hidden when btn_txt is null or empty; outside taps don't cancel.
        ConfirmDialog()
                .setTitle(ad.title)
                .setContent(ad.content)
                .setCloseVisible(true)
                .setComfirmVisible(if (ad.btn_txt.isNullOrEmpty()) View.GONE else View.VISIBLE)
                .setConfirm(ad.btn_txt ?: "")
                .setCloseListener {
                    ad.showed = NEVER_SHOW//0: 从来没显示过 1: 下次再显示 2: 再也不显示
                    saveAd(CONVERSATION_AD, ad)
                }
                .setConfirmListener {
                    ad.showed = NEVER_SHOW//0: 从来没显示过 1: 下次再显示 2: 再也不显示
                    saveAd(CONVERSATION_AD, ad)
                    // No callback is passed, so an AD_TYPE_PRAY ad only reports its click here.
                    click(ad)
                }
                .setOutCancel(false)
                .show(context)
    }

    /**
     * null表示要清除当前数据
     */
    internal fun saveAd(type: String, beanConversionAd: BeanConversionAd?) {
        // getAd reads an empty string as no ad, so null input erases the slot.
        var localJsonStr = ""
        beanConversionAd?.apply {
            getAd(type)?.run {
                //id相同, 并且已经是已读, 则不修改
                if (this.id == beanConversionAd.id && this.showed == NEVER_SHOW) {
                    beanConversionAd.showed = this.showed
                    // Leaves saveAd itself, skipping the write.
                    return@saveAd
                }
            }
            localJsonStr = JsonUtils.toJsonData(beanConversionAd)
        }
        SPUtils.put(type, localJsonStr)
    }

    fun getAd(type: String): BeanConversionAd? {  //获取本地广告配置
        val localJsonStr = SPUtils.get(type, "")
        return if (TextUtils.isEmpty(localJsonStr)) {
            null
        } else {
            try {
                // Unparsable JSON is logged and returned as null.
                Gson().fromJson(localJsonStr, BeanConversionAd::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    fun setRequestNet(b: Boolean) {
        SPUtils.put(REQUEST_NET, b)
    }

    fun click(ad: BeanConversionAd, callback:((clickType: Int)->Unit)? = null) {
        // Reported before the type check, so unhandled types are still counted.
        adClick(ad.id)
        when(ad.type) {
            1 -> {//点击后打开指定URL
                if (!TextUtils.isEmpty(ad.url)) {
                    AroUtils.goWebActivity(ad.url, "", isFormSelect = true)
                }
            }
            3 -> {//点击后打开生活资讯首页或者新闻页
                if (ad.life_t == 1) {
                    AroUtils.goWebActivity(ad.url, ad.title, false)
                } else {
                    // Any life_t other than 1 is passed through to the news tools.
                    AroUtils.goNewsTools(ad.url, ad.life_t)
                }
            }
            AD_TYPE_PRAY -> {
                callback?.invoke(ad.type)
            }
        }

    }

    private fun adClick(id: Long) {
        // Example: ad id 42 uses key cad_click_42.
        val key = CHAT_AD + id
        val localToday = SPUtils.get(CHAT_AD_RECORD, key, "")
        val today = TimeUtils.getNowString(TimeUtils.LOCALE_FORMAT_DAY)
        // The date is written only after a successful report, so a failed one is retried on the
        // next click.
        if (localToday != today) {
            OtherSocketApi.adMulClick(id)
                    .setOnSuss_2 { _, _ ->
                        SPUtils.put(CHAT_AD_RECORD, key, today)
                    }
        }
    }

    companion object {
        val instance: AdvertisingUtils by lazy {
            AdvertisingUtils()
        }
        const val CONVERSATION_AD = "cvs_ad"            //会话列表弹窗
        // 会话输入框广告
        const val CHAT_SINGLE_INPUT_AD_2 = "csi_ad"
        // 群聊输入框广告
        const val CHAT_GROUP_INPUT_AD_3 = "cgi_ad"
        @Deprecated("旧的,废弃")
        const val CHAT_GROUP_TOP_AD_4 = "cgt_ad"
        /**
         * Compared with ad.type in click(), unlike the string constants, which are storage keys.
         */
        const val AD_TYPE_PRAY = 4
        const val CHAT_GROUP_TOP_AD_NEW_5 = "cgt_ad_new"
        const val CHAT_GROUP_RED_PAGE_AD_8 = "cg_rp_ad1" //群聊内抢红包界面广告
        const val CHAT_SINGLE_RED_PAGE_AD_9 = "cs_rp_ad1" //私聊内抢红包界面广告
        const val NEVER_SHOW = 2
        const val NEXT_SHOW = 1
        const val REQUEST_NET = "cvs_ad_net"
        const val CHAT_AD = "cad_click_"
        const val CHAT_AD_RECORD = "cad_ad_record"
    }
}

/*
 * Keeps the HTTP error codes and the live base addresses stored in BHttpCons, and keeps those
 * addresses in step with a server-info record fetched by server id. getProServerInfo first
 * restores the last stored record through getProRecordServiceAddr, then fetches a fresh one. On
 * success it stores the record with recordProServiceAddr, applies it with updateProAddr, and then
 * refreshes the entrance and sass lists and the keyword managers. changeDefaultAddr counts failed
 * requests per address kind in map, and from the third failure onward it calls isGetDefaultAddr,
 * which refetches only while isGetServiceAddr is false. A separate path, updateIpListFromCloud and
 * CloudFileDownloader, downloads an encrypted IP list, keeps it in a local file and decrypts it.
 * It then writes its entrance lists to SPUtils, with ServerEndpoint's default URL added as a
 * fallback.
 */
package com.jallalia.lib.cons

import android.content.Context
import android.text.TextUtils
import android.util.Patterns
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.R
import com.jallalia.lib.bean.BeanSAddrInfo
import com.jallalia.lib.bean.BeanSassEntrance
import com.jallalia.lib.bean.BeanServer
import com.jallalia.lib.bean.BeanServerInfo
import com.jallalia.lib.bean.BeanServicesAddr
import com.jallalia.lib.bean.SystemConfig
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.http.AddrApi
import com.jallalia.lib.http.SassCheckServerIdHttpApi
import com.jallalia.lib.http.SpeedTest
import com.jallalia.lib.imageload.utils.ImgLoaderUtils
import com.jallalia.lib.utlis.BuglyHelper
import com.jallalia.lib.utlis.BuglyReportError
import com.jallalia.lib.utlis.IntlUtils
import com.jallalia.lib.utlis.SassConfigHelper
import com.jallalia.lib.utlis.SensitiveWordManager
import com.jallalia.lib.utlis.SingleChatKeywordManager
import com.jallalia.lib.utlis.SingleChatWarnKeywordManager
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.AESHelper
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.GzipUtil
import com.jallalia.utlis.JsonUtils
import com.jallalia.utlis.NetworkUtil
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger
import cons.BHttpCons
import java.io.File
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

object HttpCons {
    /**
     * Result codes that callers compare with server replies. ERRO_GET_FREQUENTLY and PART_BANNED
     * share 301, and ERRO_LIMIT_REACHED and UN_REAL_AUTH share 302, so the code alone does not
     * tell which meaning applies; the calling context decides.
     */
    const val ERROR_CODE = -1000
    const val ERROR_NULL = 2333
    const val ERROR_IP_LIMIT = 601
    const val ERRO_BAN_CODE = 401
    const val ERRO_GET_FREQUENTLY = 301
    const val ERRO_LIMIT_REACHED = 302
    const val ERRO_LOGIN_PWD = 400
    const val ERROR_TOKEN_OUT_TIME = 10919
    /**
     * The custom getter fetches the string resource again on every read, so the text follows the
     * current app language instead of whatever value the initializer stored.
     */
    var ERROR_NET: String = StringUtils.getString(R.string.txt_net_error)
        get() = StringUtils.getString(R.string.txt_net_error)

    // 服务器未给出错误信息时的提示
    val ERROR_SOMETHING: String
        get() = StringUtils.getString(R.string.txt_server_error)


    //部分封群
    const val PART_BANNED = 301

    //未实名
    const val UN_REAL_AUTH = 302

    //被举报
    const val HIGH_DANGER_ACCOUNT = 303

    //人员选择被举报
    const val SELECT_MEMBER_HIGH_DANGER = 417

    const val HIGH_DANGER_ACCOUNT_NEW = 600


    /**
     * Starts false and is overwritten from serverInfo.features.isSupport10k each time
     * updateProAddr applies a record, whether that record comes from the network or from the SP
     * cache.
     */
    var isSupport10K: Boolean = false

    val HTTP_ADDR_CUSTOMER_SEV = ""

    val webAddr: String
        @JvmName("webAddr") get() = getWebAddr()

    /**
     * Returns the home address that updateProAddr copied from baseInfo.home. While that address is
     * still empty, the built-in fallback home address is returned instead, so URL builders such as
     * getPrivacyUrl never start from an empty base.
     */
    fun getWebAddr(): String {
        return if (!TextUtils.isEmpty(BHttpCons.HTTP_GET_WEB_ADDR)) {
            BHttpCons.HTTP_GET_WEB_ADDR
        } else {
            "http://www.webportal.example"
        }
    }

    /**
     * Appends the download path to the result of getWebAddr, so it inherits the same fallback when
     * no home address has been applied.
     */
    fun getWebDownAddr(): String {
        return getWebAddr() + "/download"
    }

    /**
     * Returns the socket address as last set by updateProAddr, which keeps the previous value when
     * a record's socket entry is empty.
     */
    fun getWebScoketAddr(): String {
        return BHttpCons.HTTP_GET_WEBSOCKET_ADDR
    }

    /**
     * Exposed to Java as httpAddr() and read fresh on each access, so it changes as soon as
     * updateShortAdd picks a new short address.
     */
    val httpAddr: String
        @JvmName("httpAddr") get() = getHttpAddr()

    /**
     * Returns the short address chosen by updateShortAdd: the cached one while it is still in the
     * server's list, otherwise the first entry of that list.
     */
    fun getHttpAddr(): String {
        return BHttpCons.HTTP_GET_SHORT_ADDR
    }

    /**
     * Offline address as last applied by updateProAddr; an empty record entry keeps the earlier
     * value.
     */
    val httpOfflineAddr: String get() {
        return BHttpCons.HTTP_GET_OFFLINE_ADDR
    }

    //阿里支付
    val httpAliPayAddr: String get() {
        // Both branches give the BHttpCons value, so an unset address comes back as an empty
        // string. The wallet, open API, SX, union, analysis and SM getters below follow the same
        // shape, and callers must check for an empty result before building URLs.
        return if (BHttpCons.HTTP_GET_ALIPAY_ADDR.isNotEmpty()) {
            BHttpCons.HTTP_GET_ALIPAY_ADDR
        } else {
            ""
        }
    }

    //钱包
    fun getHttpWalletAddr(): String {
        return if (BHttpCons.HTTP_GET_OURPAY_ADDR.isNotEmpty()) {
            BHttpCons.HTTP_GET_OURPAY_ADDR
        } else {
            ""
        }
    }

    //OPENApi
    fun getHttpOpenAddr(): String {
        return if (BHttpCons.HTTP_GET_OPENAPI_ADDR.isNotEmpty()) {
            BHttpCons.HTTP_GET_OPENAPI_ADDR
        } else {
            ""
        }
    }

    fun getHttpSX(): String {
        return if (BHttpCons.HTTP_GET_SX_ADDR.isNotEmpty()) {
            BHttpCons.HTTP_GET_SX_ADDR
        } else {
            ""
        }
    }

    //获取unionPay地址（人民币代付）
    fun getHttpUnion(): String {
        return if (BHttpCons.HTTP_GET_UNION_ADDR.isNotEmpty()) {
            BHttpCons.HTTP_GET_UNION_ADDR
        } else {
            ""
        }
    }

    /**
     * Unlike the neighbouring getters, this one has no empty check; the stored game address is
     * returned as is.
     */
    fun getHttpUnionGame(): String {
        return BHttpCons.HTTP_GET_GAME_ADDR
    }

    //商户
    fun getHttpAnalysis(): String {
        return if (BHttpCons.HTTP_GET_ANALYSIS_ADDR.isNotEmpty()) {
            BHttpCons.HTTP_GET_ANALYSIS_ADDR
        } else {
            ""
        }
    }

    //智能理财
    val httpSm: String get() {
        return if (BHttpCons.HTTP_GET_SM_ADDR.isNotEmpty()) {
            BHttpCons.HTTP_GET_SM_ADDR
        } else {
            ""
        }
    }

    //获取长连接地址
    fun getLongService(): String {
        // Long-service address as applied by updateProAddr from baseInfo.longService; an empty
        // record entry keeps the earlier value.
        return BHttpCons.HTTP_GET_LONG_SERVICE_ADDR
    }


    /**
     * Null until fetchSystemConfig's request succeeds. Only the success callback assigns it, so a
     * failed request leaves the previous value in place.
     */
    var systemConfig: SystemConfig? = null


    /**
     * Returns before the reply arrives, so code that reads systemConfig soon after this call must
     * tolerate null.
     */
    fun fetchSystemConfig() {
        AddrApi.getInstance().systemFunction().subscribeRes(success = { sys ->
            systemConfig = sys
        })
    }

    /**
     * The SpeedTest is created on the first read of speedTest, not when HttpCons is first loaded.
     */
    private val speedTestDelegate = lazy { SpeedTest() }
    internal val speedTest: SpeedTest get() = speedTestDelegate.value

    /**
     * 检查serverId是否存在
     */
    fun checkServerId(
        appId: String, listener: ((isSuccess: Boolean, status: Int, msg: String) -> Unit)
    ) {
        // Without network, the listener gets code 1 and the network-error text at once, and a
        // short toast follows. With network, isGetServiceAddr is set true before the request runs,
        // so an isGetDefaultAddr call made meanwhile reports true even if this check then fails.
        if (NetworkUtil.isNetworkAvailable()) {
            isGetServiceAddr = true
            mLaunchJob {
                // The server-id lookup runs on the IO dispatcher, and its result is handled once
                // withContext returns.
                val result = withContext(Dispatchers.IO) {
                    SassCheckServerIdHttpApi.getInstance().getProCorrentAddr(appId)
                }
                // Only an answer carrying the server info is success. Otherwise the server message
                // is shown as a toast, and the server code and message are passed on.
                val isSuccess = result.data != null
                if (!isSuccess) {
                    ToastUtil.showLong(result.msg)
                }
                // A null server message is passed to the listener as an empty string, so listeners
                // need no null check.
                listener(isSuccess, result.code, result.msg ?: "")
            }
        } else {
            listener(false, 1, StringUtils.getString(R.string.txt_net_error))
            ToastUtil.showShort(R.string.txt_net_error)
        }
    }


    /**
     * 用SP缓存中的serverId获取服务器地址
     *
     * @param isMain 默认false
     */
    fun getProServerInfo(isMain: Boolean = false, listener: ((Boolean) -> Unit)) {
        // getProRecordServiceAddr runs before the server-id check, so the addresses from the last
        // stored record are already in BHttpCons before any network call. With no server id, the
        // listener is called, with false, only when SassConfigHelper.getVersionStatus reports
        // false; other outcomes never reach the listener.
        val serverId = SassCons.getServerId()
        Mloger.d("getProServerInfo [serverId]$serverId")
        getProRecordServiceAddr()
        if (serverId.isNullOrEmpty()) {
            SassConfigHelper.getVersionStatus {
                if (it == false) {
                    listener.invoke(false)
                }
            }
            return
        }

        // On success the steps run in order. The record is stored, then applied, and only then do
        // getSassEntrance and initKeyWord run, so their requests use the newly applied addresses.
        // The listener gets true after these calls return, and a null data field gives false.
        if (NetworkUtil.isNetworkAvailable()) {
            isGetServiceAddr = true
            mLaunchJob {
                val result = withContext(Dispatchers.IO) {
                    SassCheckServerIdHttpApi.getInstance().getProCorrentAddr(serverId)
                }
                val serverInfo = result.data
                if (serverInfo != null) {
                    Mloger.d("getProServerInfo success isMain:$isMain")
                    recordProServiceAddr(serverInfo)
                    updateProAddr(serverInfo)
                    getSassEntrance()
                    initKeyWord()
                    listener.invoke(true)
                } else {
                    listener.invoke(false)
                }
            }
        } else {
            // Offline: isGetServiceAddr is cleared so that the next isGetDefaultAddr call tries
            // again, and the stored record is applied a second time before the listener gets
            // false.
            isGetServiceAddr = false
            getProRecordServiceAddr()
            listener.invoke(false)
        }
    }

    /**
     * Errors are dropped silently. On success, recordSassEntrance compares update times and may
     * replace the cached entrance and sass lists.
     */
    internal fun getSassEntrance() {
        SassCheckServerIdHttpApi.getInstance().getSassEntrance().subscribeRes(
            success = { recordSassEntrance(it) },
            error = { _, _, _ -> }
        )
    }

    /**
     * 初始化关键字
     */
    internal fun initKeyWord() {
        // The sensitive-word manager is given the current top activity, while the two chat keyword
        // managers are started without arguments; all three run after the addresses have been
        // applied.
        SensitiveWordManager.getInstance().init(ActivityUtils.getTopActivity());
        SingleChatKeywordManager.getInstance().init()
        SingleChatWarnKeywordManager.getInstance().init()
    }

    /**
     * Failure counts keyed by DUrlEnum name. Counts only grow here, so once a kind has reached 3,
     * each later counted failure of that kind calls isGetDefaultAddr again.
     */
    private val map = HashMap<String, Int>()

    /**
     * 请求失败时回调，符合条件的错误会累计到对应地址类型
     */
    fun changeDefaultAddr(errorUrl: String, t: Throwable?, code: Int?) {
        // Only HTTP codes 400, 404, 500 and 502, or a timeout, TLS handshake or connect exception,
        // are counted. Any other code, or a null code with some other throwable, is only logged.
        Mloger.d("请求失败 错误地址 $errorUrl || $t ||  $code ||  ${t?.message} ||  ${t?.cause}")
        if ((code == 400) || (code == 404) || (code == 502) || (code == 500) ||
            (t is SocketTimeoutException) || //https认证失效
            (t is SSLHandshakeException) || //无法访问
            (t is ConnectException)
        ) {
            //收集请求错误地址
            upErrorAddr(
                errorUrl, getErrorUrlType(errorUrl)
            )
        }
    }


    private val datas=ArrayList<BeanSAddrInfo>();

    /**
     * 按地址类型累计错误次数，达到3次后重新获取地址
     */
    private fun upErrorAddr(errUrl: String, type: DUrlEnum) {
        // Example: three 502 replies from URLs that start with the short address raise the short_
        // count to 1, 2 and 3. The third calls isGetDefaultAddr with an empty listener, which
        // refetches only when isGetServiceAddr is false. URLs that match no known prefix are
        // ignored.
        val name = type.name
        if (type == DUrlEnum.NONE) {
            //未使用Url相关
            return
        }
        map[name] = (map[name] ?: 0) + 1
        val erroUrlNum = map[name] ?: return
        Mloger.d("upErrorAddr  累加次数  $errUrl  $name  $erroUrlNum")
        // 次数累积
        if (erroUrlNum >= 3) {
            //重置默认地址
            isGetDefaultAddr { }
        }
    }



    /**
     * 更新地址
     */
    internal fun updateProAddr(serverInfo: BeanServerInfo) {
        // Applies a record in this order: storage provider, 10K flag, company name, the short list
        // and current short address, then the offline, socket, long-service and home addresses.
        // The log line above shows the values from before this update.
        Mloger.d(
            "updateProAddr ${serverInfo.toString()} [HTTP_GET_SHORT_ADDR]:${BHttpCons.HTTP_GET_SHORT_ADDR} [HTTP_GET_SHORT_ADDR_ARRAY]:${BHttpCons.HTTP_SHORT_SERVICES.toList()} [HTTP_GET_OFFLINE_ADDR]:${BHttpCons.HTTP_GET_OFFLINE_ADDR} [HTTP_GET_WEBSOCKET_ADDR]:${BHttpCons.HTTP_GET_WEBSOCKET_ADDR} " + "[HTTP_GET_LONG_SERVICE_ADDR]:${BHttpCons.HTTP_GET_LONG_SERVICE_ADDR} [HTTP_GET_WEB_ADDR]:${BHttpCons.HTTP_GET_WEB_ADDR}"
        )


        ImgLoaderUtils.initCloudProvider(serverInfo.resourceConfig.storageProvider)

        isSupport10K = serverInfo.features.isSupport10k;

        // An empty company name leaves whatever SassCons already holds.
        if(serverInfo.resourceConfig.companyName.isNotEmpty()){
            SassCons.setMServiceName(serverInfo.resourceConfig.companyName)
        }else{
            Mloger.d("糟糕，返回的企业名称不存在")
        }

        // The cached short address is kept only if the new list contains it; otherwise the list's
        // first entry is used. Example: cached A with list [B, C] gives B; cached B with the same
        // list keeps B; no cache gives B.
        if(serverInfo.addresses.shortArrayAddress.isNotEmpty()){
            BHttpCons.HTTP_SHORT_SERVICES = serverInfo.addresses.shortArrayAddress.toTypedArray()

            //更新short地址
            var cacheShortAdd = getCacheShortAddress()
            Mloger.d("初始化short地址:\n cacheShortAdd:$cacheShortAdd\n shortList:${serverInfo.addresses.shortArrayAddress}")
            if (cacheShortAdd.isNotEmpty()){
                if (serverInfo.addresses.shortArrayAddress.contains(cacheShortAdd)){
                    Mloger.d("short地址有缓存，且在shorList中")
                }else{
                    Mloger.d("short地址有缓存，不在shorList中")
                    cacheShortAdd=serverInfo.addresses.shortArrayAddress.firstOrNull()?:""
                }
            }else{
                Mloger.d("short地址无缓存，从shorList中更新")
                cacheShortAdd=serverInfo.addresses.shortArrayAddress.firstOrNull()?:""
            }
            // updateShortAdd also writes the choice back to the shortAddr cache, so the next
            // record is checked against this same value.
            updateShortAdd(cacheShortAdd)

        }else{
            //如果short地址不是数组，兼容单个也写成数组更新
            Mloger.d("糟糕，shortArrayAddress返回空")
            // With an empty list, the single shortAddr becomes both a one-element list and the
            // current address, even when shortAddr itself is empty.
            BHttpCons.HTTP_SHORT_SERVICES = arrayOf(serverInfo.addresses.shortAddr)
            updateShortAdd(serverInfo.addresses.shortAddr)
        }

        // Each of these four addresses keeps its previous BHttpCons value when the record's entry
        // is empty, so a partial record cannot blank an address that was set earlier.
        BHttpCons.HTTP_GET_OFFLINE_ADDR =
            serverInfo.baseInfo.offline.let { if (it.isEmpty()) BHttpCons.HTTP_GET_OFFLINE_ADDR else it };
        BHttpCons.HTTP_GET_WEBSOCKET_ADDR =
            serverInfo.baseInfo.socket.let { if (it.isEmpty()) BHttpCons.HTTP_GET_WEBSOCKET_ADDR else it };
        BHttpCons.HTTP_GET_LONG_SERVICE_ADDR =
            serverInfo.baseInfo.longService.let { if (it.isEmpty()) BHttpCons.HTTP_GET_LONG_SERVICE_ADDR else it };
        BHttpCons.HTTP_GET_WEB_ADDR =
            serverInfo.baseInfo.home.let { if (it.isEmpty()) BHttpCons.HTTP_GET_WEB_ADDR else it };


        // The report fires when any applied address is still empty after the fallbacks above. It
        // also fires when the record itself had no socket entry, even if an older socket address
        // was kept.
        if (BHttpCons.HTTP_GET_SHORT_ADDR.isEmpty() || BHttpCons.HTTP_GET_OFFLINE_ADDR.isEmpty() || BHttpCons.HTTP_GET_WEBSOCKET_ADDR.isEmpty() || BHttpCons.HTTP_GET_LONG_SERVICE_ADDR.isEmpty() || BHttpCons.HTTP_GET_WEB_ADDR.isEmpty() || serverInfo.baseInfo.socket.isEmpty()
        ) {
            BuglyHelper.reportError(
                BuglyReportError(
                    msg = "获取地址失败,数据为空"
                )
            )
        }


    }


    /**
     * Maps an address kind to its current BHttpCons address. NONE, and any kind not listed, return
     * the marker string assigned first.
     */
    private fun getDefUrl(type: DUrlEnum): String {
        var defUrl = "-1111"
        when (type) {
            DUrlEnum.short_ -> {
                defUrl = BHttpCons.HTTP_GET_SHORT_ADDR
            }
            DUrlEnum.alipay -> {
                defUrl = BHttpCons.HTTP_GET_ALIPAY_ADDR
            }
            DUrlEnum.offline -> {
                defUrl = BHttpCons.HTTP_GET_OFFLINE_ADDR
            }
            DUrlEnum.openApi -> {
                defUrl = BHttpCons.HTTP_GET_OPENAPI_ADDR
            }
            DUrlEnum.ourPay -> {
                defUrl = BHttpCons.HTTP_GET_OURPAY_ADDR
            }
            DUrlEnum.socket -> {
                defUrl = BHttpCons.HTTP_GET_WEBSOCKET_ADDR
            }
            DUrlEnum.analysis -> {
                defUrl = BHttpCons.HTTP_GET_ANALYSIS_ADDR
            }
            DUrlEnum.saveMoney -> {
                defUrl = BHttpCons.HTTP_GET_SM_ADDR
            }
            DUrlEnum.longService -> {
                defUrl = BHttpCons.HTTP_GET_LONG_SERVICE_ADDR
            }
            DUrlEnum.unite -> {
                defUrl = BHttpCons.HTTP_GET_UNION_ADDR
            }
            DUrlEnum.newPay -> {
                defUrl = BHttpCons.HTTP_GET_SX_ADDR
            }
            else -> {
            }
        }
        return defUrl
    }

    /**
     * 根据地址前缀判断错误地址的类型
     */
    private fun getErrorUrlType(errUrl: String): DUrlEnum {
        // Prefixes are tested in a fixed order and the first match wins, so if one address is a
        // prefix of another, the earlier kind is reported. The isNotEmpty checks matter because
        // every URL starts with an empty string, which would otherwise let an unset address claim
        // every URL.
        return if (TextUtils.isEmpty(errUrl)) {
            DUrlEnum.NONE
        } else if (errUrl.startsWith(BHttpCons.HTTP_GET_SHORT_ADDR) && BHttpCons.HTTP_GET_SHORT_ADDR
                .isNotEmpty()
        ) {
            DUrlEnum.short_
        } else if (errUrl.startsWith(BHttpCons.HTTP_GET_ALIPAY_ADDR) && BHttpCons.HTTP_GET_ALIPAY_ADDR
                .isNotEmpty()
        ) {
            DUrlEnum.alipay
        } else if (errUrl.startsWith(BHttpCons.HTTP_GET_OFFLINE_ADDR) && BHttpCons.HTTP_GET_OFFLINE_ADDR
                .isNotEmpty()
        ) {
            DUrlEnum.offline
        } else if (errUrl.startsWith(BHttpCons.HTTP_GET_OPENAPI_ADDR) && BHttpCons.HTTP_GET_OPENAPI_ADDR
                .isNotEmpty()
        ) {
            DUrlEnum.openApi
        } else if (errUrl.startsWith(BHttpCons.HTTP_GET_OURPAY_ADDR) && BHttpCons.HTTP_GET_OURPAY_ADDR
                .isNotEmpty()
        ) {
            DUrlEnum.ourPay
        } else if (errUrl.startsWith(BHttpCons.HTTP_GET_WEBSOCKET_ADDR) && BHttpCons.HTTP_GET_WEBSOCKET_ADDR
                .isNotEmpty()
        ) {
            DUrlEnum.socket
        } else if (errUrl.startsWith(BHttpCons.HTTP_GET_ANALYSIS_ADDR) && BHttpCons.HTTP_GET_ANALYSIS_ADDR
                .isNotEmpty()
        ) {
            DUrlEnum.analysis
        } else if (errUrl.startsWith(BHttpCons.HTTP_GET_SM_ADDR) && BHttpCons.HTTP_GET_SM_ADDR
                .isNotEmpty()
        ) {
            DUrlEnum.saveMoney
        } else if (errUrl.startsWith(BHttpCons.HTTP_GET_LONG_SERVICE_ADDR) && BHttpCons.HTTP_GET_LONG_SERVICE_ADDR
                .isNotEmpty()
        ) {
            DUrlEnum.longService
        } else if (errUrl.startsWith(BHttpCons.HTTP_GET_UNION_ADDR) && BHttpCons.HTTP_GET_UNION_ADDR
                .isNotEmpty()
        ) {
            DUrlEnum.unite
        } else if (errUrl.startsWith(BHttpCons.HTTP_GET_SX_ADDR) && BHttpCons.HTTP_GET_SX_ADDR
                .isNotEmpty()
        ) {
            DUrlEnum.newPay
        } else {
            DUrlEnum.NONE
        }
    }

    /**
     * Picks the address list for one kind from a BeanServicesAddr; NONE and unlisted kinds give
     * null.
     */
    private fun getServiceUrl(data: BeanServicesAddr, serviceType: DUrlEnum): List<String>? {
        var updateList: List<String>? = null
        when (serviceType) {
            DUrlEnum.short_ -> {
                updateList = data.short
            }
            DUrlEnum.alipay -> {
                updateList = data.alipay
            }
            DUrlEnum.offline -> {
                updateList = data.offline
            }
            DUrlEnum.openApi -> {
                updateList = data.openApi
            }
            DUrlEnum.ourPay -> {
                updateList = data.ourPay
            }
            DUrlEnum.socket -> {
                updateList = data.socket
            }
            DUrlEnum.analysis -> {
                //商户
                updateList = data.analysis
            }
            DUrlEnum.saveMoney -> {
                //智能理财
                updateList = data.saveMoney
            }
            DUrlEnum.longService -> {
                //longService 长链接地址
                updateList = data.longService
            }
            DUrlEnum.unite -> {
                //unite 人民币代付
                updateList = data.unite
            }
            DUrlEnum.newPay -> {
                updateList = data.newPay
            }
            else -> {
            }
        }
        return updateList
    }

    /**
     * 记录到sp
     */
    internal fun recordProServiceAddr(addr: BeanServerInfo) {
        // Stores the whole record as gzip-compressed JSON under server_info in the saddr store,
        // which getProRecordServiceAddr reads back. A missing socket entry is reported, but the
        // record is saved anyway.
        Mloger.d("recordProServiceAddr $addr")
        if (addr.baseInfo.socket.isEmpty()) {
            BuglyHelper.reportError(
                BuglyReportError(
                    msg = "[UniException] UniException 获取地址失败,数据为空"
                )
            )
        }
        SPUtils.put(
            "saddr", "server_info", GzipUtil.compress(JsonUtils.toJsonData(addr))
        )

    }


    /**
     * 从sp 中取一个
     *
     */
    private fun getProRecordServiceAddr() {

        // The entrance and sass addresses are picked from their cached lists first. Then any
        // stored record is decompressed, parsed and applied through updateProAddr. When parsing
        // yields null, BHttpCons is left as it was.
        Mloger.i("getProRecordServiceAddr 初始化请求地址")
        updateEntranceConfig()
        updateSassConfig()

        val dataStr = SPUtils.get("saddr", "server_info", "");
        if (dataStr != null) {
            JsonUtils.getDataJson<BeanServerInfo>(GzipUtil.uncompress(dataStr))?.apply {
                Mloger.d("updateProAddr from sp getProRecordServiceAddr")
                updateProAddr(this)
            }
        }
    }

    /**
     * Sets the live short address and persists it under shortAddr; updateProAddr later compares
     * this value with each new server list.
     */
    fun updateShortAdd(shortAdd: String){
        BHttpCons.HTTP_GET_SHORT_ADDR = shortAdd
        setCacheShortAddress(BHttpCons.HTTP_GET_SHORT_ADDR)
        Mloger.d("BHttpCons.HTTP_GET_SHORT_ADDR 更新:${BHttpCons.HTTP_GET_SHORT_ADDR}")
    }

    /**
     * Uses the same rule as the short address. The cached entrance is kept if the merged list from
     * getEntranceServices contains it; otherwise the first entry is taken, or an empty string when
     * the list is empty.
     */
    internal fun updateEntranceConfig(){
        //1.从本地缓存中获取
        var entranceAdd = getCacheEntranceAddress()
        var entranceServices = getEntranceServices()
        var newEntranceAdd = if (entranceServices.isNotEmpty()) entranceServices[0] else ""
        Mloger.d("BHttpCons.HTTP_GET_ENTRANCE_ADD开始初始化\nentranceAdd:$entranceAdd\nentranceServices:$entranceServices\nnewEntranceAdd:$newEntranceAdd")
        if (entranceAdd.isNotEmpty()){
            if (entranceServices.contains(entranceAdd)){
                Mloger.d("cacheEntranceAddress有缓存，并包含在地址列表中")
            }else{
                Mloger.d("cacheEntranceAddress有缓存，不包含在地址列表中,从缓存列表更新")
                entranceAdd=newEntranceAdd
            }
        }else{
            Mloger.d("cacheEntranceAddress缓存为空，从缓存列表取")
            entranceAdd=newEntranceAdd
        }
        updateEntranceAdd(entranceAdd)
    }

    /**
     * Writes the cache before the live value, and both hold the same string afterwards.
     */
    fun updateEntranceAdd(entranceAdd : String){
        setCacheEntranceAddress(entranceAdd)
        BHttpCons.HTTP_GET_ENTRANCE_ADD = entranceAdd
        Mloger.d("BHttpCons.HTTP_GET_ENTRANCE_ADD更新:${BHttpCons.HTTP_GET_ENTRANCE_ADD}")
    }

    /**
     * Mirror of updateEntranceConfig for the sass address, using the sassAddr cache and the merged
     * list from getSassServices.
     */
    internal fun updateSassConfig(){
        var sassAddress = getCacheSassAddress()
        val sassServices = getSassServices()
        var newSassAddress = if (sassServices.isNotEmpty()) sassServices[0] else ""
        Mloger.d("BHttpCons.HTTP_GET_SASS_ADD开始初始化\nsassAdd:$sassAddress\nsassServices:$sassServices\nnewSassAdd:$newSassAddress")
        if(sassAddress.isNotEmpty()){
            if(sassServices.contains(sassAddress)){
                Mloger.d("cacheSassAddress有缓存，并包含在地址列表中")
            }else{
                Mloger.d("cacheSassAddress有缓存，不包含在地址列表中,从缓存列表更新")
                sassAddress = newSassAddress
            }
        }else{
            Mloger.d("cacheSassAddress缓存为空，从缓存列表取")
            sassAddress = newSassAddress
        }
        updateSassAdd(sassAddress)
    }

    fun updateSassAdd(sassAdd : String){
        setCacheSassAddress(sassAdd)
        BHttpCons.HTTP_GET_SASS_ADD = sassAdd
        Mloger.d("BHttpCons.HTTP_GET_SASS_AD更新:${BHttpCons.HTTP_GET_SASS_ADD}")
    }

    /**
     * Each list is replaced only when the remote time is strictly newer than the stored one and
     * the list is non-empty. Example: stored 100 with remote 100 changes nothing; remote 120 with
     * two URLs stores both, saves 120 and reselects the entrance address.
     */
    internal fun recordSassEntrance(configs: BeanSassEntrance) {
        //远端配置更新时间更新且列表不为空时，更新entrance配置
        var lastUpdateTime = getEntranceUpdateTime();
        var centerService: BeanServer = configs.centerCfg;
        Mloger.d("centerCfg lastUpdateTime:$lastUpdateTime remoteTime:${centerService.entranceTime}")
        if (centerService.entranceTime > lastUpdateTime && centerService.entranceList.isNotEmpty()) {
            Mloger.d("更新entranceList缓存地址 ${centerService.entranceList}")
            setEntranceServices(centerService.entranceList)
            setEntranceUpdateTime(centerService.entranceTime);
            updateEntranceConfig();
        }

        //远端配置更新时间更新且列表不为空时，更新sass配置
        lastUpdateTime = getSassUpdateTime();
        var saasService: BeanServer = configs.saasCfg;
        Mloger.d("saasService lastUpdateTime:$lastUpdateTime remoteTime:${saasService.entranceTime}")
        if (saasService.entranceTime > lastUpdateTime && saasService.entranceList.isNotEmpty()) {
            Mloger.d("更新sassList缓存地址 ${saasService.entranceList}")
            setSassServices(saasService.entranceList)
            setSassUpdateTime(saasService.entranceTime);
            updateSassConfig();
        }
    }

    private fun getEntranceUpdateTime(): Long {
        // Returns 0 when the time was never stored, so any positive remote time counts as newer in
        // recordSassEntrance.
        val time: Long = SPUtils.get("entranceAddrTime", 0L);
        Mloger.d("entranceUpdateTime缓存get：$time")
        return time
    }

    private fun setEntranceUpdateTime(time: Long) {
        Mloger.d("entranceUpdateTime缓存set：$time")
        SPUtils.put("entranceAddrTime", time)
    }

    /**
     * A Java-visible property that reads and writes through the same SPUtils-backed functions, so
     * there is no separate in-memory copy.
     */
    var entranceServices: List<String>
        @JvmName("entranceServices") get() = getEntranceServices()
        @JvmName("entranceServices") set(value) = setEntranceServices(value)

    /**
     * Cached URLs come first and the defaults follow; distinct drops duplicates and keeps the
     * first position. Example: cache [X, D1] with defaults [D1, D2] gives [X, D1, D2]. A cache
     * that is empty, or that parses to null or an empty list, returns only the defaults.
     */
    fun getEntranceServices(): List<String> {
        val entranceAddrRes: String? = SPUtils.get("entranceAddrList", "");
        val entranceStr = entranceAddrRes ?: ""

        // 获取默认的入口服务列表
        val defaultEntranceServices = ServerEndpoint.getEntranceServices().toList()

        // 如果缓存为空, 使用默认的入口服务列表
        if (entranceStr.isEmpty()) {
            Mloger.d("entrance地址列表无缓存,使用本地的 $defaultEntranceServices")
            return defaultEntranceServices
        }

        //从缓存中读取入口的服务列表
        val entranceList =
            JsonUtils.getDataJson<List<String>>(entranceStr) ?: emptyList()

        if (entranceList.isEmpty()) {
            Mloger.d("entrance地址列表无缓存,使用本地的 $defaultEntranceServices")
            return defaultEntranceServices
        }

        // 合并缓存的列表和新的入口的列表
        val mergedList:MutableList<String> = (entranceList+defaultEntranceServices).toMutableList()

        // 保证地址唯一
        val uniqueList = mergedList.distinct()
        // 输出结果
        Mloger.d("合并后的entrance地址列表: $uniqueList")

        return uniqueList
    }

    /**
     * sp中记录entrance地址列表
     */
    fun setEntranceServices(value: List<String>) {
        // Stored as JSON text; getEntranceServices treats a list that parses as empty the same as
        // no cache and falls back to the defaults.
        Mloger.d("更新entranceServices缓存:$value")
        SPUtils.put("entranceAddrList", JsonUtils.toJsonData(value))
    }

    private fun getCacheEntranceAddress(): String {
        // A null from SPUtils becomes an empty string, which updateEntranceConfig reads as having
        // no cached entrance.
        val entranceAddrRes: String? = SPUtils.get("entranceAddr", "");
        var entranceAddr = entranceAddrRes ?: "";
        Mloger.d("cacheEntranceAddress缓存get：$entranceAddr")
        return entranceAddr
    }

    private fun setCacheEntranceAddress(cacheEntranceAddress: String) {
        Mloger.d("cacheEntranceAddress缓存set:$cacheEntranceAddress")
        SPUtils.put("entranceAddr", cacheEntranceAddress)
    }

    private fun getSassUpdateTime(): Long {
        // Returns 0 when never stored, so the first non-empty remote sass list is always accepted.
        val time: Long = SPUtils.get("sassAddrTime", 0L);
        Mloger.d("sassUpdateTime缓存get：$time")
        return time
    }

    private fun setSassUpdateTime(time: Long) {
        Mloger.d("sassUpdateTime缓存set：$time")
        SPUtils.put("sassAddrTime", time)
    }

    /**
     * Same merge as getEntranceServices, over the sassAddrList cache and ServerEndpoint's sass
     * list: cached entries first, defaults after, duplicates dropped.
     */
    fun getSassServices(): List<String> {
        val sassAddrRes: String? = SPUtils.get("sassAddrList", "");
        val sassStr = sassAddrRes ?: "";

        val defaultSassServices = ServerEndpoint.getSassServices().toList();
        // 获取默认的Sass服务列表

        // 如果缓存为空, 使用默认的Sass服务列表
        if (sassStr.isEmpty()) {
            Mloger.d("sass地址列表无缓存,使用本地的 $defaultSassServices")
            return defaultSassServices
        }

        // 从缓存读取Sass服务列表
        val cachedSassList =  JsonUtils.getDataJson<List<String>>(sassStr) ?: emptyList()
        if (cachedSassList.isEmpty()) {
            Mloger.d("sass地址列表无缓存,使用本地的 $defaultSassServices")
            return defaultSassServices
        }

        // 合并缓存列表和默认列表
        val mergedSassServices: MutableList<String> = (cachedSassList + defaultSassServices).toMutableList()

        // 保证地址唯一
        val uniqueSassServices = mergedSassServices.distinct()
        // 返回结果
        Mloger.d("合并后的sass地址列表: $uniqueSassServices")

        return uniqueSassServices
    }

    fun setSassServices(value: List<String>) {
        Mloger.d("更新sassServices缓存:$value")
        // Stored as JSON text, which getSassServices parses and merges with the defaults.
        SPUtils.put("sassAddrList", JsonUtils.toJsonData(value))
    }

    private fun getCacheSassAddress(): String {
        val sassAddrRes: String? = SPUtils.get("sassAddr", "");
        var sassAddr = sassAddrRes ?: "";
        Mloger.d("cacheSassAddress缓存get：$sassAddr")
        return sassAddr
    }

    private fun setCacheSassAddress(cacheSassAddress: String) {
        Mloger.d("cacheSassAddress缓存set:$cacheSassAddress")
        SPUtils.put("sassAddr", cacheSassAddress);
    }

    /**
     * An empty result tells updateProAddr to take the first entry of the server's short list.
     */
    private fun getCacheShortAddress(): String {
        val shortAddrRes: String? = SPUtils.get("shortAddr", "");
        var shortAddr = shortAddrRes ?: "";
        Mloger.d("cacheShortAddress缓存get：$shortAddr")
        return shortAddr
    }

    private fun setCacheShortAddress(cacheShortAddress: String) {
        Mloger.d("cacheShortAddress缓存set:$cacheShortAddress")
        SPUtils.put("shortAddr", cacheShortAddress);
    }

    /**
     * Resets every cache this object reads at start-up: chosen addresses, lists, update times, the
     * short address and the stored server record, and then the server id. Live BHttpCons values
     * are not touched here and stay until the next update.
     */
    fun clearSassEntranceCache() {
        //清除入口缓存
        setCacheEntranceAddress("");
        setEntranceServices(emptyList())
        setEntranceUpdateTime(0);
        setCacheSassAddress("");
        setSassServices(emptyList())
        setSassUpdateTime(0);
        setCacheShortAddress("");
        SPUtils.put("saddr", "server_info", "");
        SassCons.clearServiceId()
    }


    /**
     * Set true when a server-id request starts in checkServerId or getProServerInfo, and set false
     * only when getProServerInfo finds no network. isGetDefaultAddr uses it to skip refetching.
     */
    var isGetServiceAddr = false;

    ///是否获取默认地址
    fun isGetDefaultAddr(listener: (Boolean) -> Unit) {
        ///地址是否有效，如果有效返回true
        if (isGetServiceAddr) {
            // Answers true from the flag alone, without checking the address values themselves.
            listener.invoke(true)
            return;
        }

        //重新获取
        getProServerInfo(listener = listener)
    }

    //获取隐私地址
    fun getPrivacyUrl() = IntlUtils.appendLanguageParam(getWebAddr() + "/proto")

    //获取归属地址
    fun getBelongUrl(): String {
        //组织名，如果未登录则为空
        val mServiceName = if (UserInfoUtils.getInstance().isLogin()) SassCons.getMServiceName() else ""
        // The company name is included only for a logged-in user. appendLanguageParam then adds
        // the language to the finished URL, after the channel and company parameters.
        return IntlUtils.appendLanguageParam(getWebAddr() + "/belong?channel=${AppUtils.getChannel()}&companyName=${mServiceName}")
    }

    //我的工作台地址
    fun getWorkBench() = IntlUtils.appendLanguageParam(getWebAddr() + "/workbench")
    
    // === 從雲端下載加密內容的IP列表相關方法 (使用 Kotlin 協程) ===
    
    /**
     * 從雲端更新IP列表檔案
     * @param context Context 上下文
     * @param callback 回調函數，參數為是否成功和IP列表
     */
    fun updateIpListFromCloud(context: Context, callback: (Boolean, List<String>?) -> Unit) {
        // Within the update interval, the local file is parsed again and the merged entrance list
        // is returned, even when the file is missing. Otherwise a download is tried, and the local
        // file is the fallback when the download fails or is empty. The callback gets false with
        // null when no file exists, or when an exception escapes.
        mLaunchJob {
            try {
                Mloger.d("開始從雲端更新 IP 列表檔案")
                
                // 檢查是否需要更新
                if (!CloudFileDownloader.shouldUpdate(context)) {
                    Mloger.d("IP 列表檔案在更新間隔內已更新，跳過網路更新")
                    val localContent = CloudFileDownloader.readFromFile(context)
                    val success = localContent?.let { parseIpListContent(it) } ?: false
                    callback(success, getEntranceServices())
                    return@mLaunchJob
                }
                
                // 從網路下載IP列表
                val downloadedIpList = CloudFileDownloader.downloadIpList(context)

                if (downloadedIpList != null && downloadedIpList.isNotEmpty()) {
                    Mloger.d("成功從雲端更新 IP 列表檔案")
                    callback(true, downloadedIpList)
                } else {
                    Mloger.e("雲端檔案下載失敗或內容為空")
                    // 嘗試使用本地快取
                    val localContent = CloudFileDownloader.readFromFile(context)
                    if (localContent != null) {
                        Mloger.d("使用本地快取的 IP 列表檔案")
                        val success = parseIpListContent(localContent)
                        callback(success, getEntranceServices())
                    } else {
                        Mloger.e("本地快取也不存在，使用預設 IP 列表")
                        callback(false, null)
                    }
                }
                
            } catch (e: Exception) {
                Mloger.e("從雲端更新 IP 列表檔案失敗: ${e.message}")
                callback(false, null)
            }
        }
    }
    
    /**
     * 云端文件下载器，使用 Kotlin 协程
     */
    internal object CloudFileDownloader {
        /**
         * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000. The 5 s per-request limit is used
         * by downloadSingleUrl and the 10 s overall limit by downloadIpList; the OkHttp client
         * sets its own connect, read and write timeouts on top of these.
         */
        private const val UPDATE_INTERVAL = 60 * 60 * 1000L // 每小時更新一次
        private const val TIMEOUT_PER_REQUEST = 5000L // 每個請求5秒超時
        private const val OVERALL_TIMEOUT = 10000L // 整體10秒超時
        
        // OkHttp 客户端配置
        internal val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build()
        
        /**
         * 從雲端下載IP列表檔案並保存、解析 (使用協程)
         */
        suspend fun downloadIpList(context: Context): List<String>? {
            // Returns null when the overall limit passes, when nothing was downloaded, or when
            // parsing fails. The file and update time are saved before parsing, so even content
            // that fails to decrypt restarts the hourly interval.
            return withTimeoutOrNull(OVERALL_TIMEOUT) {
                // The blocking request runs off the main thread, where updateIpListFromCloud starts.
                val content = withContext(Dispatchers.IO) { downloadSingleUrl(ServerEndpoint.DEFAULT_IP_LIST_URL) }
                if (content.isNullOrEmpty()) {
                    null
                } else {
                    saveToFile(content, context)
                    updateLastUpdateTime(context)
                    if (parseIpListContent(content)) getEntranceServices() else null
                }
            }
        }
        
        /**
         * 從單個URL下載檔案 (使用協程)
         */
        internal suspend fun downloadSingleUrl(url: String): String? {
            // A non-success status, an empty body or an exception all yield null. The labelled
            // return leaves the timeout block with the body from inside use, and use still closes
            // the response.
            return withTimeoutOrNull(TIMEOUT_PER_REQUEST) {
                try {
                    val request = Request.Builder()
                        .url(url)
                        .build()
                    
                    okHttpClient.newCall(request).execute().use { response ->
                        if (response.isSuccessful) {
                            val content = response.body?.string()
                            Mloger.d("從 $url 下載內容: $content")
                            if (!content.isNullOrEmpty()) {
                                Mloger.d("成功從 $url 下載內容")
                                return@withTimeoutOrNull content
                            }
                        } else {
                            Mloger.w("從 $url 下載失敗: ${response.code}")
                        }
                    }
                    null
                } catch (e: Exception) {
                    Mloger.e("下載 $url 時發生錯誤: ${e.message}")
                    null
                }
            }
        }
        
        /**
         * 保存到本地檔案
         */
        internal fun saveToFile(content: String, context: Context) {
            // Creates the parent directory if needed and overwrites the file. Write errors are
            // logged and swallowed, so downloadIpList still goes on to update the time and parse
            // the content.
            try {
                val file = File(getIpListFilePath(context))
                file.parentFile?.mkdirs()
                file.writeText(content)
                Mloger.d("檔案保存成功: ${file.absolutePath}")
            } catch (e: Exception) {
                Mloger.e("保存檔案失敗: ${e.message}")
            }
        }
        
        /**
         * 從本地檔案讀取
         */
        fun readFromFile(context: Context): String? {
            // Returns null when the file is absent or cannot be read; the content is returned as
            // stored, still encrypted.
            return try {
                val file = File(getIpListFilePath(context))
                if (file.exists()) {
                    val content = file.readText()
                    Mloger.d("從本地檔案讀取成功: ${file.absolutePath}, 內容長度: ${content.length}")
                    content
                } else {
                    Mloger.d("本地檔案不存在: ${file.absolutePath}")
                    null
                }
            } catch (e: Exception) {
                Mloger.e("讀取本地檔案失敗: ${e.message}")
                null
            }
        }
        
        /**
         * 檢查是否需要更新
         */
        fun shouldUpdate(context: Context): Boolean {
            // Example: last update at 1,000,000 ms and now at 4,700,000 gives a gap of 3,700,000,
            // above 3,600,000, so an update is due. A time never stored reads as 0, so the first
            // call finds an update due.
            val lastUpdateTime = getLastUpdateTime(context)
            val currentTime = System.currentTimeMillis()
            val shouldUpdate = currentTime - lastUpdateTime > UPDATE_INTERVAL
            
            Mloger.d("檢查更新: 上次更新時間=$lastUpdateTime, 當前時間=$currentTime, 需要更新=$shouldUpdate")
            return shouldUpdate
        }
        
        private fun getIpListFilePath(context: Context): String {
            // Save and read share this path: ip_list.json in the app's files directory.
            return "${context.filesDir.absolutePath}/ip_list.json"
        }
        
        private fun getLastUpdateTime(context: Context): Long {
            // The time is kept in SPUtils under ip_list_update_time, not alongside the file.
            return SPUtils.get("ip_list_update_time", 0L)
        }
        
        /**
         * 更新最後更新時間
         */
        internal fun updateLastUpdateTime(context: Context) {
            SPUtils.put("ip_list_update_time", System.currentTimeMillis())
        }
    }
    
    /**
     * 解析IP列表檔案內容
     * @param content 檔案內容
     * @return 是否解析成功
     */
    fun parseIpListContent(content: String): Boolean {
        // Called both after a download and when the cached file is reused, so the file always
        // holds the encrypted text, never the decrypted JSON.
        return try {
            Mloger.d("開始解析 IP 列表內容")
            Mloger.d("內容預覽: ${content.take(200)}...")

            // The content is decrypted with AESHelper.decryptV2 and the result is parsed as JSON.
            // Empty input, content that does not decrypt or a thrown exception returns false;
            // otherwise the result of updateIpListFromJson is returned.
            if (content.isNotEmpty()) {
                Mloger.d("IP 列表內容解析成功")
                
                // 解密內容
                val finalContent = AESHelper.decryptV2(content) ?: return false
                
                Mloger.d("內容解碼解析：$finalContent")
                // 解析 JSON 內容並更新地址到對應的 service 列表
                val success = updateIpListFromJson(finalContent)
                
                if (success) {
                    Mloger.d("IP 列表更新成功")
                } else {
                    Mloger.e("IP 列表更新失敗")
                }
                
                success
            } else {
                Mloger.e("IP 列表內容為空")
                false
            }
        } catch (e: Exception) {
            Mloger.e("解析 IP 列表內容失敗: ${e.message}")
            false
        }
    }

    
    /**
     * 从 JSON 内容更新 IP 列表
     * @param jsonContent JSON 内容
     * @return 是否更新成功
     */
    private fun updateIpListFromJson(jsonContent: String): Boolean {
        // Expects an object with saas_entrance and center_entrance, each holding an entrance array
        // of URLs that is filtered through isValidUrl. Every path returns true, including null
        // JSON and exceptions, which apply the default-URL fallback to both lists.
        return try {
            Mloger.d("開始解析 JSON 內容")
            
            // 使用 Gson 解析 JSON
            val jsonData: Map<String, Any>? = JsonUtils.getDataJson<Map<String, Any>>(jsonContent)
            
            if (jsonData == null) {
                Mloger.e("JSON 解析失敗，使用 defaultUrl 作為保底")
                useDefaultUrlAsFallback()
                return true
            }
            
            var hasValidData = false
            
            // 更新 saas_entrance
            val saasEntrance = jsonData["saas_entrance"] as? Map<String, Any>
            if (saasEntrance != null) {
                val entrance = saasEntrance["entrance"] as? List<String>
                if (entrance != null && entrance.isNotEmpty()) {
                    Mloger.d("更新 saas_entrance: $entrance")
                    
                    // 檢查 entranceList 中的每個 URL 是否有效
                    val validEntrances = entrance.filter {
                        val valid = isValidUrl(it)
                        if (!valid) {
                            Mloger.w("無效的 saas_entrance URL: $it")
                        }
                        valid
                    }
                    if (validEntrances.isNotEmpty()) {
                        Mloger.d("更新 saas_entrance: $validEntrances")
                        // Before storing, ServerEndpoint's own sass list gets the default URL at
                        // its front if it lacks it. The cached list gets the default at its front
                        // through ensureDefaultUrlInList. Example: valid [A, B] is stored as
                        // [default, A, B].
                        if (!ServerEndpoint.getSassServices().contains(ServerEndpoint.getDefaultUrl())) {
                            ServerEndpoint.getSassServices().add(0, ServerEndpoint.getDefaultUrl())
                        }
                        setSassServices(ensureDefaultUrlInList(validEntrances))
                    } else {
                        Mloger.w("saas_entrance 中沒有有效的 URL，使用 defaultUrl 作為保底")
                        useDefaultUrlForSass()
                    }
                    // Set even when every URL was invalid, because the sass fallback was already
                    // applied. So the overall fallback below runs only when neither section has a
                    // non-empty entrance array.
                    hasValidData = true
                }
            }
            
            // 更新 center_entrance
            val centerEntrance = jsonData["center_entrance"] as? Map<String, Any>
            if (centerEntrance != null) {
                // Mirror of the saas_entrance handling, writing to ServerEndpoint's entrance list
                // and the entranceAddrList cache.
                val entrance = centerEntrance["entrance"] as? List<String>
                if (entrance != null && entrance.isNotEmpty()) {
                    // 檢查 center_entrance 中的每個 URL 是否有效
                    val validEntrances = entrance.filter {
                        val valid = isValidUrl(it)
                        if (!valid) {
                            Mloger.w("無效的 center_entrance IP 地址: $it")
                        }
                        valid
                    }
                    if (validEntrances.isNotEmpty()) {
                        Mloger.d("更新 center_entrance: $validEntrances")
                        if (!ServerEndpoint.getEntranceServices().contains(ServerEndpoint.getDefaultUrl())) {
                            ServerEndpoint.getEntranceServices().add(0, ServerEndpoint.getDefaultUrl())
                        }
                        setEntranceServices(ensureDefaultUrlInList(validEntrances))
                    } else {
                        Mloger.w("center_entrance 中沒有有效的 IP 地址，使用 defaultUrl 作為保底")
                        useDefaultUrlForCenter()
                    }
                    // As with saas_entrance, a section whose URLs were all invalid still counts,
                    // because useDefaultUrlForCenter has already run.
                    hasValidData = true
                }
            }
            
            // 如果 JSON 中沒有有效的數據，使用 defaultUrl 作為保底地址
            if (!hasValidData) {
                Mloger.w("JSON 中沒有有效的 saas_entrance 或 center_entrance，使用 defaultUrl 作為保底")
                // Reached when both sections are missing or empty; both lists are then reset to
                // the default URL alone.
                useDefaultUrlAsFallback()
            }
            
            Mloger.d("JSON 解析完成，IP 列表更新成功")
            true
        } catch (e: Exception) {
            Mloger.e("更新 IP 列表失敗: ${e.message}，使用 defaultUrl 作為保底")
            // 即使出錯，也使用 defaultUrl 作為保底
            useDefaultUrlAsFallback()
            true
        }
    }
    
    /**
     * 使用 defaultUrl 作為 Sass 服務保底地址
     */
    private fun useDefaultUrlForSass() {
        // Replaces both ServerEndpoint's sass list and the cached sass list with the default URL
        // alone, dropping any earlier entries.
        Mloger.d("使用 defaultUrl 作為 saas 服務保底: ${ServerEndpoint.getDefaultUrl()}")
        ServerEndpoint.getSassServices().clear()
        ServerEndpoint.getSassServices().add(ServerEndpoint.getDefaultUrl())
        setSassServices(listOf(ServerEndpoint.getDefaultUrl()))
    }
    
    /**
     * 使用 defaultUrl 作為 Center 服務保底地址
     */
    private fun useDefaultUrlForCenter() {
        Mloger.d("使用 defaultUrl 作為 center 服務保底: ${ServerEndpoint.getDefaultUrl()}")
        ServerEndpoint.getEntranceServices().clear()
        ServerEndpoint.getEntranceServices().add(ServerEndpoint.getDefaultUrl())
        setEntranceServices(listOf(ServerEndpoint.getDefaultUrl()))
    }
    
    /**
     * 當所有服務都無法使用時，使用 defaultUrl 作為保底地址
     */
    private fun useDefaultUrlAsFallback() {
        // Resets sass and then center, so both end as one-element lists holding the default URL.
        Mloger.d("使用 defaultUrl 作為所有服務保底: ${ServerEndpoint.getDefaultUrl()}")
        useDefaultUrlForSass()
        useDefaultUrlForCenter()
    }
    
    /**
     * 確保地址列表包含 defaultUrl 作為保底地址
     * @param services 原始地址列表
     * @return 包含 defaultUrl 的地址列表
     */
    internal fun ensureDefaultUrlInList(services: List<String>): List<String> {
        // Example: [] gives [default]; [A] gives [default, A]; [A, default] stays unchanged,
        // because a default already present is not moved to the front.
        return if (services.isEmpty()) {
            Mloger.d("entranceServices 為空，使用 defaultUrl 作為保底")
            listOf(ServerEndpoint.getDefaultUrl())
        } else if (!services.contains(ServerEndpoint.getDefaultUrl())) {
            Mloger.d("entranceServices 不包含 defaultUrl，添加到列表前面")
            listOf(ServerEndpoint.getDefaultUrl()) + services
        } else {
            services
        }
    }
    
    /**
     * 在測速後確保 defaultUrl 作為保底地址
     * @param testDomains 測速結果列表
     * @param originalServices 原始地址列表
     * @return 包含 defaultUrl 的測速結果列表
     */
    internal fun ensureDefaultUrlAfterSpeedTest(testDomains: List<String>, originalServices: List<String>): List<String> {
        // Unlike ensureDefaultUrlInList, this also moves a default already present to the front.
        // Example: [A, default, B] becomes [default, A, B], and [B] becomes [default, B].
        if (testDomains.isEmpty()) {
            Mloger.w("測速結果為空，使用 defaultUrl 作為保底")
            return listOf(ServerEndpoint.getDefaultUrl())
        }
        
        val resultWithDefault = if (!testDomains.contains(ServerEndpoint.getDefaultUrl())) {
            Mloger.d("測速結果不包含 defaultUrl，添加到列表前面作為保底")
            listOf(ServerEndpoint.getDefaultUrl()) + testDomains
        } else {
            // 如果 defaultUrl 在列表中但不在前面，重新排序讓它在最前面
            if (testDomains.indexOf(ServerEndpoint.getDefaultUrl()) > 0) {
                Mloger.d("defaultUrl 在列表中但不在前面，移動到前面")
                val reorderedList = mutableListOf<String>()
                reorderedList.add(ServerEndpoint.getDefaultUrl())
                testDomains.forEach { url ->
                    if (url != ServerEndpoint.getDefaultUrl()) {
                        reorderedList.add(url)
                    }
                }
                reorderedList
            } else {
                testDomains
            }
        }
        
        // 確保最終結果不為空
        return if (resultWithDefault.isEmpty()) {
            Mloger.w("最終結果為空，使用 defaultUrl 作為保底")
            listOf(ServerEndpoint.getDefaultUrl())
        } else {
            resultWithDefault
        }
    }
    
    /**
     * 檢查 URL 格式是否有效
     * @param url 要檢查的 URL
     * @return 是否為有效的 URL
     */
    fun isValidUrl(url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }
        // Patterns.WEB_URL must match the whole string, so surrounding spaces or extra trailing
        // text make the URL invalid.
        return Patterns.WEB_URL.matcher(url).matches()
    }
    
    /**
     * 測試 IP 列表更新功能
     * 用於調試和驗證 IP 列表更新邏輯
     */
    fun testIpListUpdate() {
        // Logs ServerEndpoint's lists next to the merged lists from getSassServices and
        // getEntranceServices so the two can be compared; nothing is changed.
        Mloger.d("=== IP 列表更新測試 ===")
        Mloger.d("HTTP_SASS_SERVICES: ${ServerEndpoint.getSassServices().joinToString()}")
        Mloger.d("HTTP_ENTRANCE_SERVICES: ${ServerEndpoint.getEntranceServices().joinToString()}")
        Mloger.d("sassServices: ${getSassServices()}")
        Mloger.d("entranceServices: ${getEntranceServices()}")
        Mloger.d("=== 測試完成 ===")
    }
}

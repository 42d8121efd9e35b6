/*
 * Keeps the signed-in user's profile in one process-wide instance, backed by a memory field and a
 * gzip-compressed Gson string in the SP_USER preference file, with login-screen values kept in a
 * separate "login" file. Reads go through getUserInfo, which loads the stored string once and then
 * serves the cached object. Methods that change a profile field edit that cached object in place
 * and call saveInfo, which persists it and posts it to LiveData on the main thread for observers
 * added through userObserve and privilegeObserve. outLogin clears SP_USER and the memory cache, so
 * later reads return null. Several checks also open screens or dialogs when they fail.
 */
package com.jallalia.lib.utlis

import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.google.gson.Gson
import com.jallalia.lib.R
import com.jallalia.lib.app.AppLifeCycleManager
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.bean.BeanUserInfo
import com.jallalia.lib.bean.BeanUserRole
import com.jallalia.lib.bean.BeanVipStyle
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.cons.SassCons
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.http.AddrApi
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.EncryptUtils
import com.jallalia.utlis.GzipUtil
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

/**
 * 用户基础工具
 */
class UserInfoUtils {

    /**
     * The single instance is created eagerly; getInstance and the JvmField exist so Java callers
     * reach the same object.
     */
    companion object {
        @JvmField
        val instance = UserInfoUtils()

        @JvmStatic
        fun getInstance() = instance

        /**
         * These ids are compared with the user's vipColor in getVipDatas to mark the selected
         * style.
         */
        val VIP_TYPE_DEFAULT = 0
        val VIP_TYPE_YELLO = 1
        val VIP_TYPE_RED = 2
    }

    //用户登录信息
    private val SP_USER_UNCLEAR = "sp_user_unclear"

    //聊天背景缓存
    private val CACHE_CHAT_BG = "chat_bg"
    private val SP_USER = "sp_user"
    private val CACHE_USER = "user"
    /**
     * Held only in memory and never written to preferences, so it is empty again after a process
     * restart.
     */
    private var userIP = ""

    var nowUserIp: String
        set(value) {
            userIP = value
        }
        get() {
            return userIP
        }

    private var authStatus: Boolean? = null

    /**
     * In-memory cache of the profile: null means not yet loaded, nothing stored, or logged out.
     * getUserInfo fills it lazily and saveInfo replaces it.
     */
    private var mUserInfo: BeanUserInfo? = null

    /**
     * Same result as getUserInfo; the JvmName lets Java call it as userInfo().
     */
    val userInfo: BeanUserInfo?
        @JvmName("userInfo") get() = getUserInfo()

    private val userLiveData: MutableLiveData<BeanUserInfo> = MutableLiveData()
    /**
     * Starts as false so privilege observers get a value even before any user has been posted.
     */
    private val isPrivilegeLiveData: MutableLiveData<Boolean> = MutableLiveData(false)

    fun updateUserLiveData(user: BeanUserInfo) {
        Mloger.d("UserCache：updateUserLiveData -> $user")
        // Posting to the main handler lets saveInfo run from network callbacks, because
        // LiveData.value may only be set on the main thread; observers therefore see the change
        // after the current main-thread work finishes.
        ThreadUtils.getMainHandler().post {
            userLiveData.value = user
            // Set only on change, so saving the same privileged role twice emits true once rather
            // than re-firing privilege observers on every save.
            if (isPrivilegeLiveData.value != user.role.isPrivilege()) {
                isPrivilegeLiveData.value = user.role.isPrivilege()
            }
        }
    }

    fun userObserve(owner: LifecycleOwner, block: (user: BeanUserInfo) -> Unit) {
        // Bound to the owner's lifecycle; LiveData also replays the latest posted user to an
        // observer that becomes active later.
        userLiveData.observe(owner, Observer { block(it) })
    }

    fun privilegeObserve(owner: LifecycleOwner, block: (isP: Boolean) -> Unit) {
        isPrivilegeLiveData.observe(owner, Observer { block(it) })
    }

    /**
     * Builds the three styles in a fixed order (default, yellow, red) and flags the one whose id
     * equals the user's vipColor. With no user, or a vipColor outside 0..2, no entry is flagged.
     */
    fun getVipDatas() = mutableListOf<BeanVipStyle>().apply {
        add(
            BeanVipStyle(
                Utils.getContext().getString(R.string.base_vip_style_def),
                VIP_TYPE_DEFAULT,
                ContextCompat.getColor(Utils.getContext(), R.color.theme_btn_color),
                userInfo?.vipColor == VIP_TYPE_DEFAULT
            )
        )
        add(
            BeanVipStyle(
                Utils.getContext().getString(R.string.base_vip_style_yel),
                VIP_TYPE_YELLO,
                ContextCompat.getColor(Utils.getContext(), R.color.yellow_ebb228),
                userInfo?.vipColor == VIP_TYPE_YELLO
            )
        )
        add(
            BeanVipStyle(
                Utils.getContext().getString(R.string.base_vip_style_red),
                VIP_TYPE_RED,
                ContextCompat.getColor(Utils.getContext(), R.color.red_fb5858),
                userInfo?.vipColor == VIP_TYPE_RED
            )
        )
    }

    /**
     * 是VIP吗？
     */
    fun isVip(): Boolean {
        // No cached or stored user counts as not VIP.
        return getUserInfo()?.isVip ?: false
    }

    /**
     * 本次登录的手机号，当前不做保存
     */
    fun saveNowLoginPhone(phone: String) {
    }

    val isPrivilege: Boolean get() {
        return getUserInfo()?.role?.isPrivilege() ?: false
    }

    /**
     * The token is stored apart from the profile, but in the same SP_USER file, so outLogin
     * removes both.
     */
    fun saveTokenId(tokenId: String) {
        SPUtils.put(SP_USER, "tokenId", tokenId)
    }

    fun setBubble(int: Int) {
        getUserInfo()?.apply {
            bubbleId = int
            saveInfo(this)
        }
    }

    fun getTokenId(): String {
        return SPUtils.get(SP_USER, "tokenId", "")
    }

    //保存用户的隐私协议
    fun savePrivacyPermission(p: String) {
        SPUtils.put(SP_USER, "USER_PRIVACY_PERMISSION", p)
    }

    fun getPrivacyPermission(): String {
        return SPUtils.get(SP_USER, "USER_PRIVACY_PERMISSION", "")
    }

    /**
     * Requires both a non-empty token and a profile that can be loaded; a token alone is not
     * enough.
     */
    fun isLogin(): Boolean {
        return !TextUtils.isEmpty(getTokenId()) && getUserInfo() != null
    }

    val isLoginWith: Boolean get() {
        if (!isLogin()) {
            // For these builds the login screen opens only inside the
            // SassConfigHelper.getVersionStatus callback; other builds open it at once. In both
            // cases false returns immediately, so callers must stop and let the navigation take
            // over.
            val needCheckVersion = AppUtils.isYybChannel() || AppUtils.isAppDebug()
            Mloger.d("isLoginWith [needCheckVersion]$needCheckVersion")
            if (needCheckVersion) {
                SassConfigHelper.getVersionStatus {
                    AroUtils.goLoginActivity()
                }
            } else {
                AroUtils.goLoginActivity()
            }
            return false
        }
        return true
    }

    fun isInfoPerfectWith(): Boolean {
        if (!isLogin()) {
            AroUtils.goLoginActivity()
            return false
        } else {
            // Logged in without a nickname sends the user to the register-info route instead of
            // login.
            if (!isInfoPerfect) {
                AroUtils.goActivity("/login/register_info")
                return false
            }
            return true
        }
    }

    val isRealAuthDialog: Boolean get() {
        if (isReadAuth()) {
            return true
        } else {
            // Shows a bottom-aligned confirm dialog on the top activity, and confirming opens the
            // real-name route; the getter returns false without waiting for the user.
            ConfirmCancelDialog().setTitle(
                StringUtils.getString(
                    R.string.base_please_real_name_first
                )
            ).setContent(
                StringUtils.getString(R.string.base_no_real_name_cannot_use_function)
            ).setConfirm(
                StringUtils.getString(R.string.base_go_real_name)
            ).setConfirmListener {
                AroUtils.goActivity("/mine/real_name")
            }.setLayoutToBottom(true)
                .show(ActivityUtils.getTopActivity())
            return false
        }
    }


    /**
     * 信息是否完善
     */
    val isInfoPerfect: Boolean get() {
        // A non-empty nickname alone marks the profile as complete.
        return !TextUtils.isEmpty(userInfo?.nickname)
    }

    /**
     * 是否完善过其他信息
     * 生日、性别
     */
    fun isOtherInfoPerfect(): Boolean {
        // getGender yields "" for any gender other than 0 or 1, so only those two values count as
        // filled in.
        return !TextUtils.isEmpty(userInfo?.birthday)
                && !TextUtils.isEmpty(
            getGender()
        )
    }

    /**
     * 是否点击过（编辑资料）按钮
     */
    fun isUserEditClick(): Boolean {
        // The key embeds the user id; with no user it becomes "user_perfect_null", shared by every
        // logged-out read.
        return SPUtils.get("user_perfect_" + userInfo?.id, false)
    }

    fun setUserEditClick() {
        SPUtils.put("user_perfect_" + userInfo?.id, true)
    }

    /**
     * Values kept in the "login" and "sp_teenager" files are untouched here, so last phone, avatar
     * and per-user tips outlive logout.
     */
    fun outLogin() {
        SPUtils.clear(SP_USER)
        SassConfigHelper.deleteCurrentSaasConfig()
        mUserInfo = null
        authStatus = null
        AppLifeCycleManager.onAccountOutLogin()
    }

    /**
     * A null argument is ignored, which is why setPwd and similar calls do nothing when no user is
     * loaded.
     */
    fun saveInfo(it: BeanUserInfo?) {
        if (it == null) return
        // The cache is replaced before the isVip check below, so that check reads the new profile
        // rather than the previous one.
        mUserInfo = it
        SPUtils.put(SP_USER, CACHE_USER, GzipUtil.compress(Gson().toJson(it)))
        //Fingerprint
        Mloger.d("FingerPrint isVip: ${isVip()} vip: ${it.vip} vipExpireTime: ${it.vipExpireTime}")
        // Every save of a non-VIP profile clears the fingerprint ability through the
        // screen-password provider, when one is available.
        if (!isVip()) {
            //别动,这里是回收指纹能力,别动
            AroProviderUtils.getInstance().screenPwd?.clearFingerprintAndAutoLogout()
        }
        updateUserLiveData(it)
    }

    /**
     * 获取用户的信息
     */
    fun getUserInfo(): BeanUserInfo? {
        // Once loaded, the cached object is returned as is, and callers mutate this same instance.
        mUserInfo?.let {
            return mUserInfo
        }
        try {
            // With nothing stored the key defaults to an empty string; any exception while
            // decompressing or parsing is caught and printed, and the method then returns the
            // cache unchanged, normally null.
            val info = GzipUtil.uncompress(SPUtils.get(SP_USER, CACHE_USER, ""))
            info?.let {
                mUserInfo = Gson().fromJson(info, BeanUserInfo::class.java)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return mUserInfo
    }

    fun saveVipColor(int: Int) {
        // Edits the cached object in place and persists it; with no user nothing is written. The
        // other single-field setters below follow the same pattern.
        getUserInfo()?.apply {
            vipColor = int
            saveInfo(this)
        }
    }

    fun saveVipRead(int: Int) {
        getUserInfo()?.apply {
            vipRead = int
            saveInfo(this)
        }
    }

    fun saveHideOnline(int: Int) {
        getUserInfo()?.apply {
            hideOnline = int
            saveInfo(this)
        }
    }

    fun saveHideIp(int: Int) {
        getUserInfo()?.apply {
            hideIP = int
            saveInfo(this)
        }
    }

    fun saveVipRank(int: Int) {
        getUserInfo()?.apply {
            rankingSwitch = int
            saveInfo(this)
        }
    }

    fun saveVipAccount(int: Int) {
        getUserInfo()?.apply {
            concealAccount = int
            saveInfo(this)
        }
    }

    fun saveKnowledage(status: Boolean) {
        getUserInfo()?.apply {
            knowledge = status
            saveInfo(this)
        }
    }

    fun saveVipvExperience(experience: String) {
        getUserInfo()?.apply {
            vipExperience = experience
            saveInfo(this)
        }
    }

    /**
     * 是靓号吗？
     */
    val isLiang: Boolean get() {
        // A user only counts when numberType converts to true. The number is then valid if it is
        // lifetime or if TimeUtils.compareDateString returns 1 for its expiry against the current
        // server time as a string.
        getUserInfo()?.apply {
            //判断是否过期
            return if (this.numberType.toBoolean()) {
                isLiangForEver()
                        || TimeUtils.compareDateString(
                    this.numberExpireTime, TimeUtils.millis2String(
                        TimeUtils.getServerMillis()
                    )
                ) == 1
            } else
                false
        }
        return false
    }

    /**
     * 是终身靓号吗？
     */
    fun isLiangForEver(): Boolean {
        // An expiry of "-1" marks a lifetime number.
        return getUserInfo()?.numberExpireTime == "-1"
    }

    fun getGender(): String {
        if (getUserInfo()?.gender == 0) {
            return Utils.getContext().getString(R.string.base_male)
        } else if (getUserInfo()?.gender == 1) {
            return Utils.getContext().getString(R.string.base_female)
        }
        return ""
    }

    fun isGenderMan(): Boolean {
        return getUserInfo()?.gender == 0
    }

    /**
     * An explicit argument wins (true gives 0, false gives 1); otherwise the stored gender is
     * used, or 2 when no user is loaded.
     */
    fun getGenderInt(gender: Boolean? = null): Int {
        gender?.let {
            return if (it) 0 else 1
        }
        return getUserInfo()?.gender ?: 2
    }

    val userId: Long? get() {
        // Falls back to 0 rather than null, so getUserIdMD5 hashes "0" when nobody is logged in.
        return getUserInfo()?.id ?: 0
    }

    val userPhone: String? get() {
        return getUserInfo()?.cellphone
    }

    fun getUserIdMD5(): String {
        return EncryptUtils.encryptMD5ToString(userId.toString())
    }

    /**
     * 是否设置过密码
     */
    fun isPwd(): Boolean {
        return getUserInfo()?.isPwd ?: false
    }

    /**
     * Changes the cached object and persists it; with no user, saveInfo receives null and ignores
     * it.
     */
    fun setPwd() {
        getUserInfo()?.apply {
            this.isPwd = true
        }
        saveInfo(getUserInfo())
    }

    /**
     * 是否真实认证
     */
    fun isReadAuth(): Boolean {
        // Reads the t2Auth flag of the nested userAuthInfo; a missing user or auth info gives
        // false.
        return userInfo?.userAuthInfo?.t2Auth ?: false
    }

    fun saveReadAuthStatus(status: Boolean, name: String) {
        getUserInfo()?.apply {
            this.userAuthInfo.t2Auth = status
            this.userAuthInfo.name = name
        }
        saveInfo(getUserInfo())
    }

    /**
     * 是否绑定微信
     */
    fun isBindWX(): Boolean {
        if (getUserInfo() != null) {
            // bindWc is an integer flag, read here through toBoolean and written through toInt in
            // the bind methods below.
            if (getUserInfo()?.bindWc.toBoolean()) {
                return true
            }
        }
        return false
    }

    /**
     * 是否隐藏聊天信息
     */
    fun isMsgHidden(): Boolean {
        if (getUserInfo() != null) {
            if (getUserInfo()?.msg_hidden.toBoolean()) {
                return true
            }
        }
        return false
    }

    /**
     * 是否有投稿知识权限
     */
    fun hasKnowledge(): Boolean {
        if (getUserInfo() != null) {
            if (getUserInfo()?.knowledge == true) {
                return true
            }
        }
        return false
    }

    /**
     * 解除微信绑定
     */
    fun unBindWXInfo() {
        // Each getUserInfo call returns the same cached instance, so all three edits land on one
        // object before it is saved.
        getUserInfo()?.bindWc = false.toInt()
        getUserInfo()?.wcHead = ""
        getUserInfo()?.wcNickname = ""
        saveInfo(getUserInfo())
    }

    /**
     * 绑定微信
     */
    fun bindWX(head: String, name: String) {
        getUserInfo()?.bindWc = true.toInt()
        getUserInfo()?.wcHead = head
        getUserInfo()?.wcNickname = name
        saveInfo(getUserInfo())
    }

    /**
     * 封号
     */
    fun prohibition(status: Int) {
        // The status is stored exactly as passed and published to observers through saveInfo.
        getUserInfo()?.status = status
        saveInfo(getUserInfo())
    }

    fun saveHaveLogin() {
        SPUtils.put("login", "haveLogin", true)
    }

    fun getHaveLogin(): Boolean {
        return SPUtils.get("login", "haveLogin", false)
    }

    /**
     * 更改手机号码
     */
    fun updatePhone(phone: String, regionId: String) {
        getUserInfo()?.cellphone = phone
        getUserInfo()?.regionId = regionId
        saveInfo(getUserInfo())
    }

    /**
     * 更改挂件
     */
    fun updatePendant(id: Int) {
        getUserInfo()?.pendantId = id
        saveInfo(getUserInfo())
    }

    /**
     * Each non-null argument is stored on its own; a null argument leaves the previously stored
     * value in place.
     */
    fun saveOther(
        phone: String? = null,
        countryName: String? = null,
        regionId: String? = null
    ) {
        phone?.let {
            SPUtils.put("login", "phone", it)
        }
        countryName?.let {
            SPUtils.put("login", "country_name", it)
        }
        regionId?.let {
            SPUtils.put("login", "country_phone_id", it)
        }
    }

    fun saveAvatar(avatar: String? = null) {
        avatar?.let {
            SPUtils.put("login", "login_avatar", it)
        }
    }

    //保存冻结手机号
    fun saveFrozenPhone(phone: String? = null) {
        phone?.let {
            SPUtils.put("login", "frozen_phone", it)
        }
    }

    fun getFrozenPhone(): String {
        return SPUtils.get("login", "frozen_phone", "")
    }

    /**
     * 获取regionId 国家代码
     */
    fun getRegionId(): String {
        // Defaults to "86" when no region has been saved.
        return SPUtils.get("login", "country_phone_id", "86")
    }

    /**
     * 获取上次登录的手机号码
     */
    fun getLastPhone(): String {
        return SPUtils.get("login", "phone", "")
    }

    /**
     * 第二个手机号
     */
    fun getSecondPhone(): String {
        return SPUtils.get("login", "second_phone", "")
    }

    /**
     * 获取上次登录的头像
     */
    fun getLastAvatar(): String {
        return SPUtils.get("login", "login_avatar", "")
    }

    /**
     * 国家名称
     */
    fun getCountryName(): String {
        // Defaults to the localized base_china string followed by a space.
        return SPUtils.get("login", "country_name", "${StringUtils.getString(R.string.base_china)} ")
    }

    /**
     * 查看是否第一次进入同意协议模式
     */
    fun getFirstLoginTip(): Boolean {
        // The key includes the user id, so each account keeps its own flag; it reads true until
        // setFirstLoginTip stores a value.
        return SPUtils.get("login", "login_first${userInfo?.id}", true)
    }

    fun setFirstLoginTip(isfirst: Boolean) {
        SPUtils.put("login", "login_first${userInfo?.id}", isfirst)
    }

    fun getImportantThingTip(): Boolean {
        return SPUtils.get("login", "important_thing${userInfo?.id}", true)
    }

    fun setImportantThingTip(isfirst: Boolean) {
        SPUtils.put("login", "important_thing${userInfo?.id}", isfirst)
    }

    //保存开启过未成年模式的数据
    fun isOpenTeenager() {
        // Stores true under a per-user key in "sp_teenager", which getOpenTeenager then reads.
        SPUtils.put("sp_teenager", "sp_teenager${userInfo?.id}", true)
    }

    fun getOpenTeenager(): Boolean {
        return SPUtils.get("sp_teenager", "sp_teenager${userInfo?.id}", false)
    }

    /**
     * 刷新用户信息 以http成功要返回
     */
    fun refreshHttpUserInfo(back: ((Boolean) -> Unit)? = null) {
        // When the gateway address is empty or not http(s), no request is sent: the problem is
        // logged and reported, server info is fetched again if a server id exists, and back
        // receives false.
        if (HttpCons.getHttpAddr().isEmpty() || !HttpCons.getHttpAddr().startsWith("http")) {
            //异常情况——企业号无法获取当前网关服
            val key = SassCons.getServerId()
            val msg = "获取官网地址异常 企业号:[$key] 地址：[${HttpCons.getHttpAddr()}]"
            Mloger.d(msg)
            BuglyHelper.d(msg)
            if (!key.isNullOrEmpty()) {
                HttpCons.getProServerInfo {
                    BuglyHelper.d("重新获取网络配置 $key 成功 $it")
                }
            }
            BuglyHelper.reportError(BuglyReportError(msg = msg))
            back?.invoke(false)
            return
        }
        // On failure back gets false. On success the profile is saved before back(true), but
        // observers receive it only after the main-thread post.
        subscribeRes(AddrApi.getInstance().userInfo(), { _, _, _ ->
            back?.invoke(false)
        }, {
            Mloger.d("refreshHttpUserInfo vip: ${it.vip} vipExpireTime: ${it.vipExpireTime}")
            saveInfo(it)
            back?.invoke(true)
        })
    }

    /**
     * Going through saveInfo lets a role change update isPrivilegeLiveData.
     */
    fun updateUserRole(role: BeanUserRole) {
        getUserInfo()?.role = role
        saveInfo(getUserInfo())
    }
}

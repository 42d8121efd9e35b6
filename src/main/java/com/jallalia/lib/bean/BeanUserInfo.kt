/*
 * Holds a user's profile as Gson maps it from the JSON keys named in each @SerializedName, and is
 * Serializable so it can be passed as a whole. Most fields are plain mutable values with defaults,
 * so a missing key keeps its default. Three derived members sit on top. isVip checks the VIP level
 * and expiry against TimeUtils.getServerMillis(). vipPendantId depends on isVip. getFriendName
 * picks the display name from nickname or account.
 */
package com.jallalia.lib.bean

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.jallalia.utlis.TimeUtils
import java.io.Serializable

/**
 * 用户信息
 */
data class BeanUserInfo(
    val serialVersionUID: Long = 0L,
    @SerializedName(value = "id")
    var id: Long? = 0L,
    @SerializedName(value = "nickname")
    var nickname: String? = "",
    @SerializedName(value = "mail")
    var mail: String? = "",//邮箱
    @SerializedName(value = "login_account")
    var loginAccount: String? = "",//登录账号 手机号或者微信时代表登录账号，其它情况是为空
    @SerializedName(value = "cellphone")
    var cellphone: String? = "",
    @SerializedName(value = "status")
    var status: Int? = 0,// 0:正常 ,1：删除 10,11:封禁
    @SerializedName(value = "gender")
    var gender: Int? = 2,
    @SerializedName(value = "userIcon")
    var userIcon: String? = "",
    @SerializedName(value = "signature")
    var signature: String? = "",
    @SerializedName(value = "account")
    var account: String? = "",//局座号
    @SerializedName(value = "birthday")
    var birthday: String? = "",
    @SerializedName(value = "register")
    var register: Long = 0L,//注册时间时间戳
    @SerializedName(value = "accountchange")
    var accountchange: Boolean? = false,//是否是假座号
    @SerializedName(value = "alipayId")
    var alipayId: String = "",
    @SerializedName(value = "isPwd")
    var isPwd: Boolean = false,//是否有密码
    @SerializedName(value = "bindWc")
    var bindWc: Int = 0,//bindWc 0 1
    @SerializedName(value = "wcHead")
    var wcHead: String = "",//微信头像
    @SerializedName(value = "wcNickname")
    var wcNickname: String = "",//微信昵称
    @SerializedName(value = "regionId")
    var regionId: String = "",//地区id
    @SerializedName(value = "has_s_des")
    var hasSingleDes: Int = 0,//是否提示点对点
    @SerializedName(value = "alipay_qr")
    var alipayQR: String? = null,//支付宝收款码
    @SerializedName(value = "private_password")
    var privatePassword: String? = null,//密码锁密码
    @SerializedName(value = "msg_hidden")
    var msg_hidden: Int? = null,//闪照，阅后即焚
    @SerializedName(value = "phone_is_high_risk")
    var phoneIsHighRisk: Int? = 0,//手机号是否存在高风险 0:无风险，1自动注册，2自动秒播，3打码,4接码
    @SerializedName(value = "number_type")
    var numberType: Int = 0,//用户号码类型 1 有靓号，2无靓号带有时效的座号，3无靓号时效用完又被重置为普通号 ,其他是非法号码
    @SerializedName(value = "number_expire_time")
    var numberExpireTime: String = "",//时效到期时间
    @SerializedName(value = "time_limit")
    var timeLimit: Int = 0,//  是否限制改绑手机号、手机号解绑和提现功能bindWcStatus 0=微信未绑定和取消绑定刚好 12 小时， 1=离上次微信 取消绑定不足 72 小时
    @SerializedName(value = "vip")
    var vip: Int = 0, //是否是VIP 0 普通用户 1-3 对应黄砖 VIP 钻石VIP 至尊VIP
    @SerializedName(value = "vip_expire_time")
    var vipExpireTime: Long = 0L,//到期时间，时间戳
    @SerializedName(value = "vip_color")
    var vipColor: Int = 0,  //VIP 昵称颜色 0 默认白色 1 砖石黄砖渐变色 2 钻石紫色渐变色
    @SerializedName(value = "vip_read")
    var vipRead: Int = 0,   //VIP 是否开启阅后即焚
    @SerializedName(value = "vip_experience")
    var vipExperience: String = "0",  //VIP 是否有体验卡，有：记录天数 ：无：如""
    @SerializedName(value = "ranking_switch")
    var rankingSwitch: Int = 1,  //个人排行榜开关，默认不隐藏
    @SerializedName(value = "conceal_account")
    var concealAccount: Int = 0,  //隐藏靓号，默认不隐藏
    @SerializedName(value = "pendant_id")
    var pendantId: Int = 0,  //座驾id，0则未使用
    @SerializedName(value = "bubble_id")
    var bubbleId: Int = 0,   //气泡id，0则未使用
    @SerializedName(value = "user_auth_info")
    var userAuthInfo: BeanUserAuthInfo = BeanUserAuthInfo(),  //实名认证
    @SerializedName(value = "knowledge")
    var knowledge: Boolean = false,    //全民知识答题VIP 是否允许提现 true 允许 false不允许
    @SerializedName(value = "hide_online")
    var hideOnline: Int = 0,    //是否隐藏在线状态，默认不隐藏0 1
    @SerializedName("hide_ip")
    var hideIP: Int = 0,      //是否隐藏IP属地，默认不隐藏0 1
    @SerializedName("role")
    var role: BeanUserRole = BeanUserRole()
) : Serializable {

    // Computed on every read rather than stored, so the result can change from pendantId to 0 once
    // the VIP expiry passes, without any field being modified.
    val vipPendantId: Int get() {
        // A non-VIP user always gets 0 here, which the field comments treat as no item in use,
        // even when pendantId holds an id.
        return if (isVip) pendantId else 0
    }

    // The nickname wins whenever it has text. Otherwise the account is used, so account must be
    // non-null in that case.
    fun getFriendName(): String {
        // TextUtils.isEmpty treats both null and "" as empty. That makes the !! on the next line
        // reached only for a non-null, non-empty nickname.
        return if (!TextUtils.isEmpty(nickname)) {
            nickname!!
        } else {
            // If nickname is empty or null and account is null, this !! throws a
            // NullPointerException instead of returning.
            account!!
        }
    }

    // Both conditions must hold, and the expiry check is strict. For example, vip=2 with
    // vipExpireTime=1000 gives true while getServerMillis() returns 900 and false at 1000. vip=0
    // gives false whatever the expiry.
    val isVip: Boolean
        get() = vip > 0 && vipExpireTime > TimeUtils.getServerMillis()
}

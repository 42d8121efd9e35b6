/*
 * Holds a user or friend profile that Gson fills from JSON, where some fields accept several
 * alternate key names, and that can be passed around as Serializable. Computed members pick what
 * the UI shows. The avatar prefers remarkIcon, names fall back through remark, group remark,
 * nickname and account, and VIP-only values depend on the server clock from TimeUtils.
 */
package com.jallalia.im.basic.bean

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.jallalia.lib.extend.toBoolean
import com.jallalia.utlis.TimeUtils
import java.io.Serializable

open class IMBeanFriend(
                        //好友基本信息
                        @SerializedName(value = "usericon", alternate = ["userIcon", "user_icon", "icon"])
                        var usericon: String = "",

                        @SerializedName(value = "account")
                        var account: String = "",

                        @SerializedName("cellphone")
                        var cellphone: String = "",

                        @SerializedName(value = "id", alternate = ["user_id"])
                        var friendId: Long = 0,

                        @SerializedName(value = "nickname", alternate = ["nick_name"])
                        var nickname: String = "",

                        //备注
                        @SerializedName(value = "remark")
                        var remark: String = "",

                        //是否好友：10 表示非好友
                        @SerializedName(value = "status")
                        var status: Int = 10,

                        //性别
                        @SerializedName(value = "gender")
                        var gender: Int = 0,

                        @SerializedName(value = "star")
                        var top: Int = 0, //置顶 （0不置顶，1置顶）

                        @SerializedName(value = "isblack")
                        var isblack: Int = 0,

                        @SerializedName(value = "risk_status")
                        var riskStatus: Int = 0, //	风险账号 （0非风险，1风险）

                        @SerializedName(value = "risk_time")
                        var riskTime: Long = 0, //	风险解除时间 （13位数值型时间戳）

                        @SerializedName(value = "mute")
                        var notice: Int = 0,//	免打扰（0免打扰，1关闭）

                        //描述
                        @SerializedName(value = "describe")
                        var describe: String = "",

                        @SerializedName(value = "relation")
                        var relation: Boolean = false,//	是否好友（是则：true，否则：false）

                        @SerializedName(value = "inviterId")
                        var inviterId: Long = 0,//	邀请人id

                        @SerializedName(value = "inviterName")
                        var inviterName: String = "",//	邀请人昵称

                        @SerializedName(value = "userGroupRemark")
                        var userGroupRemark: String? = "", //用户分组时的备注

                        //搜索条件
                        @SerializedName(value = "searchBy")
                        var searchBy: String? = "",

                        //入群验证：0不验证 1支持扫码加群，2验证信息
                        @SerializedName(value = "groupJoinType")
                        var groupJoinType: Int = 0,

                        /**
                         * 注册时间： 毫秒
                         */
                        @SerializedName(value = "register")
                        var register: Long = 0,

                        /**
                         * 	阅后即焚： 0.关闭  1：开启
                         */
                        @SerializedName(value = "destroy")
                        var destroy: Int = 0,

                        /**
                         * 	截屏提醒： 默认关闭，即0.关闭  1：开启
                         */
                        @SerializedName(value = "screen")
                        var screen: Int = 0,

                        /**
                         * 阅后即焚开关
                         */
                        @SerializedName(value = "clear_switch")
                        var clearSwitch: Int = 0,

                        //焚毁阅后即焚时间
                        @SerializedName(value = "clear_time")
                        var clearTime: Int = 0,

                        /**
                         * 焚毁上一次更新时间
                         */
                        @SerializedName(value = "clear_update")
                        var clearUpdateTime: Long = 0,

                        //单聊置顶开关	开启后，才处于单聊置灵模式									0：关闭 1：开启
                        @SerializedName(value = "private_conversation")
                        var privateConversation: Int = 0,
                        //单聊置顶开关过期时间	根据开启时间自动计算
                        @SerializedName(value = "private_time")
                        var privateTime: Long = 0,

                        //专属星标好友	在单聊置顶模式下能添加(即系统菜单：专属星标好友)
                        //大于0时当前登录用户成为该好友的专属好友
                        @SerializedName(value = "love_star")
                        var loveStar: Long = 0,

                        @NumberCategory
                        @SerializedName(value = "number_type")
                        var numberType: Int = 0,

                        @SerializedName(value = "vip")
                        var vip: Int = 0,

                        @SerializedName(value = "vip_expire_time")
                        var vipExpireTime: Long = 0,

                        @SerializedName(value = "vip_color")
                        var vipColor: Int = 0,

                        @SerializedName(value = "vip_experience")
                        var vipExperience: String? = "",

                        @SerializedName(value = "conceal_account")
                        var concealAccount: Int = 0,

                        @SerializedName(value = "pendant_id")
                        var pendantId: Int = 0,

                        @SignCategory
                        @SerializedName(value = "sign_type")
                        var signType: Int = 0,

                        @SerializedName(value = "l_punishment")
                        var lPunishment: Int = 0,

                        @SerializedName(value = "r_punishment")
                        var rPunishment: Int = 0,

                        @SerializedName(value = "remark_icon")
                        var remarkIcon: String = "",

                        //境外IP		有境外ip不展示注册时间；如果有境外ip，有展示注册时间的权力
                        @SerializedName(value = "ip_nation")
                        var ipNation: String = "",

                        var logOut: Int = 0, //退群是否清聊天记录

                        var updatetime: Long? = 0,

                        var extra: String = "") : Serializable {

    // A non-empty remarkIcon overrides the user's own icon. For example, remarkIcon "" with
    // usericon "a.png" yields "a.png".
    val avatar: String get() {
        return if (remarkIcon.isEmpty()) {
            usericon
        } else {
            remarkIcon
        }
    }

    // The pendant is shown only while isVip() holds. An expired VIP still has a pendantId but
    // yields 0 here.
    val vipPendantId: Int get() {
        return if (isVip()) {
            pendantId
        } else {
            0
        }
    }

    // Both checks must pass. vip.toBoolean() must be true, and vipExpireTime, read as
    // milliseconds, must lie after the current server time. A vip flag with vipExpireTime 0 is
    // therefore not VIP.
    fun isVip(): Boolean = vip.toBoolean() && vipExpireTime > TimeUtils.getServerMillis()

    // Only the status code decides this, and relation is not consulted. Because status defaults to
    // 10, a bean parsed without a status key reads as not a friend.
    fun isFriend() = status != 10

    // Any positive loveStar marks the current user as this friend's exclusive star friend, while
    // the default 0 does not.
    val isStarFriend get() = loveStar > 0

    // Any positive destroy value counts as enabled, not just 1.
    fun isDestroy(): Boolean {
        return this.destroy > 0
    }

    // The group remark, when set, takes the place of the user's own name inside a group.
    fun getGroupName(): String {
        //使用用户对于群的备注信息
        return if (!TextUtils.isEmpty(this.userGroupRemark)) {
            // TextUtils.isEmpty is true for both null and "", so the !! is reached only when
            // userGroupRemark holds text.
            userGroupRemark!!
        } else {
            getNickName()
        }

    }

    /** getGroupName() read as a property. */
    val groupName: String
        // A plain property named groupName would compile to a getter named getGroupName, which
        // collides with the method above on the JVM. The JvmName keeps the two apart.
        @JvmName("groupNameOf") get() = getGroupName()

    // The fallback chain runs remark, then userGroupRemark, then nickname, then account. For
    // example, remark "", userGroupRemark null, nickname "" and account "u1" yield "u1".
    val friendOrGroupName: String get() {
        var nickname = if (!TextUtils.isEmpty(this.remark)) {
            remark
        } else {
            getGroupName()
        }
        return nickname
    }

    // Falls back to account when nickname is empty, and returns "" when both are empty.
    fun getNickName(): String {
        var nickname = if (!TextUtils.isEmpty(this.nickname)) {
            nickname
        } else {
            account
        }
        return nickname
    }

    // The string template is written by hand, so a newly added property appears only if added
    // here. signType, lPunishment, rPunishment, remarkIcon and ipNation are currently not printed.
    override fun toString(): String {
        return "IMBeanFriend(usericon='$usericon', account='$account', cellphone='$cellphone', friendId=$friendId, nickname='$nickname', remark='$remark', status=$status, gender=$gender, top=$top, isblack=$isblack, riskStatus=$riskStatus, riskTime=$riskTime, notice=$notice, describe='$describe', relation=$relation, inviterId=$inviterId, inviterName='$inviterName', userGroupRemark=$userGroupRemark, searchBy=$searchBy, groupJoinType=$groupJoinType, register=$register, destroy=$destroy, screen=$screen, clearSwitch=$clearSwitch, clearTime=$clearTime, clearUpdateTime=$clearUpdateTime, privateConversation=$privateConversation, privateTime=$privateTime, loveStar=$loveStar, numberType=$numberType, vip=$vip, vipExpireTime=$vipExpireTime, vipColor=$vipColor, vipExperience=$vipExperience, concealAccount=$concealAccount, pendantId=$pendantId, logOut=$logOut, updatetime=$updatetime, extra='$extra')"
    }


}

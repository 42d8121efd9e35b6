/*
 * Maps numeric message element codes to enum entries and back for JSON, with serialize writing
 * type and deserialize going through convert. Each entry also carries a boolean isF that defaults
 * to true; only Card, GroupInvite, MUnion, NONEAPP and NONE set it to false.
 */
package com.jallalia.im.basic.enums.chat

import com.jallalia.lib.api.GsonEnum

enum class IMElemType(var type: Int, var isF: Boolean = true) : GsonEnum<IMElemType> {

    Text(1001),                  //文字
    /**
     * Deprecated entries stay in values(), so their old codes still convert to them; for example,
     * 1002 gives Image.
     */
    @Deprecated("旧的在2.1.21废弃 ,使用新的ImageNew")
    Image(1002),                 //图片
    @Deprecated("旧的在2.1.05废弃,使用新的VoiceNew")
    Voice(1003),                 //语音
    Video(1004),                 //视频
    Stamp(1005),                 //表情
    Card(1006,false),                 //名片
    At(1007),                    //@消息
    Share(1009),                 //分享
    Whisper(1010),               //密语
    YunRed(1011),                //云红包,美女红包
    @Deprecated("3.6.0版本废弃,使用新的ReplyNew")
    Reply(1012),                 //回复
    ReplyNew(10121),
    VoiceNew(1013),
    Sticker(1015),
    CoinsRed(1016),             //jx,ok红包
    CoinsRedNew(1026),             //新的doge,jx,ok红包

    @Deprecated("旧的,后期废弃 ")
    Transfer(1017),              //区块链转帐
    TransferNew(1027),              //好友支付时,插入的支付的msg


    JxWalletRed(1028),
    ALI_PAY_RED(11008),

    JxWalletTransfer(1029),

    File(1018),
    Call(1019),
    GroupCall(101911),
    CallVideo(1020),

    TextNew(1021),          //文本
    ImageNew(1022),         //图片
    Merge(1023),            //合并消息

    FromGroupReply(10122),  //来自@群的回复

    GroupInvite(1024, false),         //群邀请

    Location(1025), //发送位置
    GroupAlbum(1030), // 群相册
    Withdraw(55),
    Taoukouling(7777),

    FriendApply(210),
    System(1000),
    Special(10000),

    MUnion(6001, false),

    ENCRYPTION(-100),
    LatestUnread(-101),
    LOADING(-102),

    Version(501),
    GroupMsgAutoClear(7070),
    CSFirstAuto(1008610),
    CSFirstAutoKey(1008611),
    CSTalkStart(1008612),
    CSTalkEnd(1008613),

    NONEAPP(999, false), // 需要要后台返回的   比如 持续输入动画在后台断线后,前台切换回来会有很多消息过来的消息 过滤用的

    AUTO_REPORT(9091), //自动上报日
    USER_INFO_UPDATE(109092), //用户信息更新
    FUNCTION_INFO_CHANGE(109097), //功能信息变化
    BADGE_SYNCHRONOUS(109099), //角标同步
    RESET_PASSWORD(109100), //重置支付密码

    ONLINE_STATUS(109101),
    SYSTEM_CONFIG_UPDATE(109102),

    LOGIN_INVITE_CODE_OP_UPDATE(109103), //登录邀请码选项信息更新

    GROUP_INFO_UPDATE(109104), //群信息更新

    MY_ROLE_CHANGED(109105), //我的角色变化


    PLACEHOLDER(-11111), //占位
    /**
     * NONE is the fallback of convert and has type 9999, not 0, so an unknown code serializes back
     * as 9999.
     */
    NONE(9999, false); //空类型

    override fun serialize(): Int {
        return this.type
    }

    override fun deserialize(jsonEnum: Int): IMElemType {
        return convert(jsonEnum)
    }

    companion object {
        /**
         * Does a linear scan over a fresh values() array on each call and returns the first entry
         * with a matching type. Codes are unique here, so order does not change the result; for
         * example, 10121 gives ReplyNew and 1012 gives Reply.
         */
        fun convert(type: Int): IMElemType {
            for (value in values()) {
                if (value.type == type) {
                    return value
                }
            }
            return NONE
        }
    }
}

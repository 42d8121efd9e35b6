/*
 * Maps numeric system-notice codes to enum entries and back for JSON: serialize writes the entry's
 * type, deserialize sends an int through convert, and any code with no entry becomes NONE. Several
 * notices come in pairs with different codes, such as Notice (100861) and NoticeOld (10086), and
 * each code resolves to its own entry.
 */
package com.jallalia.im.basic.enums.chat

import com.jallalia.lib.api.GsonEnum

enum class IMSystemType(var type: Int) : GsonEnum<IMSystemType> {
    /**
     * Deprecated entries such as Red, GroupAuth and GroupKeyAuth still appear in values(), so 801,
     * 810 and 606 keep resolving to them.
     */
    @Deprecated("1.0.3版本废弃掉")
    Red(801),                //红包
    NewRed(803),                //新类型的红包
    KillNotice(804),             //扫雷爆炸提醒
    GroupProtectOpen(805),       //开启防撤回
    GroupProtectClose(806),      //关闭防撤回
    WhisperLook(807),            //看过我的密语图
    WhisperScreenShot(808),      //截图过密语图
    Topping(809),                //群置顶
    @Deprecated("2.1.28版本废弃")
    GroupAuth(810),              //入群审批
    ChangeGroupNick(812),        //群昵称修改
    YunRed(813),                 //美女红包（云红包）
    GroupIcon(815),              //修改群头像（设置群头像）
    SuperGroup(816),             //超级群
    GroupChatExtFunc(10923),

    Change(501),                //更换成功

    Withdraw(502),              //撤回
    TransferExpire(503),        //转账过期
    TransferQRPay(504),         //二维码转账
    TransferQRReceipt(505),     //二维码收款
    Version(700),
    Trans(701),

    Notice(100861),
    NoticeOld(10086),
    Tutorial(10087),            //使用教程
    NoticeImg(100881),           //文件服务器图片方式
    NoticeImgOld(10088),        //前台硬编码带参网络图片
    Fulihao(100891),             //福利号
    FulihaoOld(10089),
    MultiImage(100901),          //多图
    MultiImageOld(10090),
    TextNewNotice(100911),
    TextNewNoticeOld(10091),
    LiangRenew(10092),
    LiangOutTime(10093),

    SuperGroupRenew(10094),
    SuperGroupExpired(10095),

    VipRenew(10096),
    VipExpired(10097),
    LoginNotification(10098),
    Normal(800),                    //普通聊天
    NormalRed(8001),                //文字口令
    ScreenshotAsk(8002),            //截图提醒

    GroupManager(601),              // 群管理员更新
    GroupTimerClear(602),           // 群定时清理
    GroupPrayNotice(603),           // 群祈福提醒
    /**
     * Declaration order does not follow the codes here (605 comes before 604); convert matches by
     * value, so order has no effect on lookup.
     */
    GroupOurPaySwitch(605),         // 群我付开关
    GroupCloudPaySwitch(604),       // 群云付开关
    @Deprecated("2.1.28版本废弃")
    GroupKeyAuth(606),              // 群密码入群审批开关
    GroupUnRecSwitch(607),          // 群禁止撤回开关
    GroupAuthNew(608),              // 群新审批
    GroupName(613),                 //修改群名称


    PacketRedOutTime(817),          // 拼点红包过期
    PacketRed(818),                 // 拼点红包通知
    PacketRedNew(823),              // 拼点红包通知
    JxRed(888),                     // Jx通知
    AliPayRed(889),                 //支付宝help

    SingleTimerClear(819),          //单聊定时清理
    IsOpenScreen(820),              //是否开启截屏提醒
    IsShowRedAmount(821),           //是否显示红包金额
    TimerClearInvite(822),          //定时清理上下文 通知(邀请)
    OwnerModifyMemberNickname(824),//群主修改群成员昵称
    ScreenshotPunish(825),           //截屏惩罚
    ScreenshotDeleteChatHistory(826),//截屏后删除我和对方的聊天记录并保留双方的撤回记录
    BothClear(827),                //双方同意清理聊天记录
    ReadStatusMark(901),           //已读未读标识的开启关闭
    ReadTip(902),                  //群 已读未读

    TimerClearTip(903),             // 群定时清理
    SayHello(904),
    SuperGroupOwner(905),         //群主不是会员清理定时清理

    SuperGroupDismiss(3010),      //  超级群解散

    ViolationsEvent(92),            //审核的一些仅本地使用的事件

    /**
     * Revoke uses 55 and Withdraw uses 502; they are separate entries, so the two codes never map
     * to the same constant.
     */
    Revoke(55),

    RtcCallInterrupted(8848),           // 视频通话被中断


    MailMsg(10931),                       //离线系统通知
    NAME_UPDATE(52000),                  //名称更新
    ALBUM_ADMIN_LIMIT(52001),       // 相册的限制

    /**
     * NONE has type 999, so convert on an unknown code such as 12345 returns NONE, and serializing
     * that result writes 999, not the original code.
     */
    NONE(999),

    ;

    override fun serialize(): Int {
        return this.type
    }

    override fun deserialize(jsonEnum: Int): IMSystemType {
        return convert(jsonEnum)
    }

    companion object {
        /**
         * Walks a freshly copied values() array in declaration order and returns the first match.
         * All codes in this enum are distinct, so at most one entry can match; for example, 10923
         * gives GroupChatExtFunc.
         */
        fun convert(type: Int): IMSystemType {
            for (value in values()) {
                if (value.type == type) {
                    return value
                }
            }
            return NONE
        }
    }
}

/*
 * Maps numeric conversation category codes to enum entries and back for JSON: serialize writes the
 * entry's type, and deserialize resolves an int through convert.
 */
package com.jallalia.im.basic.enums.chat

import com.jallalia.lib.api.GsonEnum

//会话分类
enum class IMConversationType(var type: Int) : GsonEnum<IMConversationType> {


    NONE(0),
    Friend(10),                 //个人  加好友审批给的10
    Single(11),                 //个人  就是好友聊天分类
    Group(13),           //群组  普通群、超级群都是用的这个type值
    CreateGroup(17),
    IdentityVerify(30),
    SearchFriend(31),
    QUITGROUP(88),
    KICKGROUP(89),
    GROUPADDMEMBER(90),
    FRIEND_CIRCLER_VIOLATION(10927), //朋友圈审核删除
    FRIEND_CIRCLER_DYNAMIC(10928),  //朋友圈发动态
    JOINGROUP(113),
    SECRETFRIEND(10929),
    KICKLOGIN(10919),
    RESET_PASSWORD(109100),

    KickFreeze(10920),

    KickBanned(10922), //踢出封号 KickBanned
    UserChatExtFunc(10924),
    PROHIBITION(10925),
    FRIEND_RISK(10926),
    CustomerSev(10086),
    GroupSend(10930),
    RTC(20),
    AD_CONFIG_CHANGED(101),
    AD_FEED(102),
    ACCOUNT_EXPIRED(9090),
    AUTO_REPORT(9091),
    SYSTEM_V2(100000),

    /**
     * System is declared last, but lookup goes by value, so convert(3) still finds it.
     */
    System(3),


    ;

    override fun serialize(): Int {
        return this.type
    }

    override fun deserialize(jsonEnum: Int): IMConversationType {
        return convert(jsonEnum)
    }

    companion object {
        /**
         * Scans the entries in declaration order and returns the first whose type equals the code;
         * any unmatched code yields NONE. For example, convert(13) gives Group, while convert(12)
         * gives NONE (type 0).
         */
        fun convert(type: Int): IMConversationType {
            for (value in values()) {
                if (value.type == type) {
                    return value
                }
            }
            return NONE
        }
    }
}

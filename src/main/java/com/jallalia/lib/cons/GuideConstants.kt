/*
 * Collects string keys, one per in-app guide prompt, grouped by area such as groups, single chat
 * settings, red packets, VIP and voice chat. Nothing here reads or writes them.
 */
package com.jallalia.lib.cons

object GuideConstants {
    /**
     * 聊天对象引导标识
     */
    const val GUIDE_LOOK_HE = "guide_look_he"
    /**
     * Several values differ from their constant names, such as the _new suffix on
     * GUIDE_SUPER_GROUP or the trailing 2 on GUIDE_VIDEO_CALL, so callers must use these constants
     * rather than build the string from the name.
     */
    const val GUIDE_GS = "guide_gs"
    const val GUIDE_REMARK_ICON = "guide_remark_icon"
    const val GUIDE_SCREEN_PWD = "guide_screen_pwd"
    const val GUIDE_GS_CONVERSATION = "guide_gs_conversation"
    const val GUIDE_GS_CONTACT = "guide_gs_contact"
    const val GUIDE_GS_GROUP_ALBUM = "guide_gs_group_album"
    const val GUIDE_GS_MAIN = "guide_gs_main"
    const val GUIDE_SECRET_SHARE = "guide_secret_share"
    const val GUIDE_FRIEND_GROUP = "guide_friend_group"

    /** 重要事项  */
    const val GUIDE_IMP_THING = "guide_important_thing"

    /** 群组  */
    const val GUIDE_SUPER_GROUP = "guide_super_group_new"
    const val GUIDE_DESTROY_GROUP = "guide_destroy_group"
    /**
     * Separate keys for the two steps of the clone-group guide.
     */
    const val GUIDE_CLONE_GROUP_STEP_1 = "guide_clone_group_step_1"
    const val GUIDE_CLONE_GROUP_STEP_2 = "guide_clone_group_step_2"
    const val GUIDE_INFO_GROUP_ALBUM = "guide_info_group_album"

    /* 单人聊天设置 start  */
    const val GUIDE_SECRET_FEEDBACK = "guide_secret_feedback"
    const val GUIDE_ENCRYPT_ALBUM = "guide_encrypt_album"
    const val GUIDE_BOTH_CLEAR = "guide_both_clear"
    const val GUIDE_DESTROY_SINGLE = "guide_destroy_single"

    /* 单人聊天设置 end  */
    const val GUIDE_VIDEO_CALL = "guide_video_call2"
    /**
     * Unlike the video call key just above, this value has no suffix.
     */
    const val GUIDE_VOICE_CALL = "guide_voice_call"

    /**
     * 红包引导
     */
    const val GUIDE_ALI_PAY_RED = "guide_alipay_red" //支付宝转账红包
    const val GUIDE_ALI_RED_PACKET = "guide_ali_red_packet" //单个红包；单人聊天

    /**
     * vip等级
     */
    const val GUIDE_VIP_LEVEL = "guide_vip"

    /**
     * vip等级升级
     */
    const val GUIDE_VIP_LEVEL_UP = "guide_vip_level_up"

    /**
     * 秘密反馈
     */
    const val GUIDE_SECRET_FEEDBACK_RED = "guide_secret_feedback_red"

    // 会员引导
    const val GUIDE_USER_VIP = "guide_user_vip_new"

    // 语聊引导
    const val GUIDE_VOICE_ANIM = "guide_voice_anim2"

}

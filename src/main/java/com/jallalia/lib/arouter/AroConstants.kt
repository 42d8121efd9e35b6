/*
 * Holds the route path strings that screens use to reach each other, the request codes sent when a
 * screen is opened for a result, and the problem feedback type ids. Each route's first segment
 * names its group, and the group prefixes are declared with a trailing slash, such as "/wallet/"
 * beside "/wallet/main". Every member is a compile-time constant, so callers use the constants
 * rather than typing the strings again. The request codes 2333 and 2334 are Ints, and the feedback
 * types are Longs.
 */
package com.jallalia.lib.arouter

/**
 * @FileName: com.jallalia.lib.arouter.AroConstants.kt
 */
object AroConstants {

    // 服务中间件
    const val ARO_WALLET_PAY = "/wp/"

    // wp 充值
    const val ARO_WP_VIP = "/wp/vip"

    // wp 收入记录
    const val ARO_INCOME = "/wp/income"

    // 邀请信息
    const val ARO_INVITE = "/wp/vip_invite"

    /**
     * Sits under the "/wp/" prefix declared in ARO_WALLET_PAY, like the other routes in this first
     * block.
     */
    const val ARO_LIANG = "/wp/user_liang"

    /**
     * Its value starts with the whole of ARO_LIANG's value, so a check using startsWith on
     * "/wp/user_liang" matches both routes.
     */
    const val ARO_LIANG_MY = "/wp/user_liang_my"

    // 排行
    const val ARO_RANK = "/wp/vip_rank"

    /**
     * 模块间的跳转
     */
    const val ARO_APP = "/app/"
    /**
     * A group prefix that ARO_WALLET_MAIN, ARO_WALLET_TRANSFER and ARO_UNRECEIVED_GROUP_COINS_RED
     * all begin with.
     */
    const val ARO_WALLET = "/wallet/"
    /**
     * Two segments deep, so its value does not begin with "/wallet/" and it is a separate group
     * from ARO_WALLET.
     */
    const val ARO_MO_WALLET = "/mo/wallet/"
    const val ARO_LOGIN = "/login/"
    const val ARO_USER = "/user/"
    const val ARO_IM = "/im/"
    const val ARO_CIRCLE = "/circle/"
    const val ARO_CONTACTS = "/contacts/"

    const val ARO_NEWS = "/news/"
    const val ARO_ENCRYPT_ALBUM = "/encrypt_album/"
    /**
     * Differs from ARO_SETTINGS by one letter, and many routes in this object begin with it, such
     * as ARO_USER_MODIFY_PWD and ARO_LOGIN_SETTING.
     */
    const val ARO_SET = "/setting/"
    const val ARO_IM_MEDIA = "/im/media"
    /**
     * Despite the IM_ in its name, this value and the next one sit under "/contacts/", not "/im/".
     */
    const val ARO_IM_MY_GROUP = "/contacts/my_group"
    const val ARO_IM_ADD_FRIENDS = "/contacts/add_friends"

    /**
     * No full route in this object begins with "/settings/".
     */
    const val ARO_SETTINGS = "/settings/"

    /**
     * im
     */
    // 聊天
    const val ARO_IM_CHAT = "/im/chat"
    // 销毁会话
    const val ARO_IM_DESTROY = "/im/destroy"
    // 批量选择用户界面
    const val ARO_IM_SELECT_CONTACTS = "/im/select_contacts"
    // 发起群聊
    const val ARO_IM_PRIVATE_CONVERSATION = "/im/private_cvsn"
    // 发起群聊时模糊搜索
    const val ARO_IM_SEARCH_CONTACTS = "/im/search_contacts"
    // 搜索群
    const val ARO_IM_SEARCH_GROUP = "/im/search_group"
    // 会话详情
    const val ARO_IM_PRIVATE_CONVERSATION_DESC = "/im/private_conversation_desc"
    // 群发
    const val ARO_GROUP_SEND = "/group_send/"
    // 群发设置
    const val ARO_IM_GROUP_SEND_MAIN = "/group_send/main"
    // 购买通知
    const val ARO_IM_GROUP_SEND_BUY = "/group_send/buy"
    // 聊天记录
    const val ARO_IM_CHAT_HISTORY = "/im/chat_history"
    // 扫码结果
    const val ARO_USER_SCAN_RESULT = "/im/scan_result"
    /**
     * The name says USER, but the value sits under the "/im/" group.
     */
    const val ARO_USER_SIGN_IN = "/im/sign"
    const val ARO_IM_FAVORITE = "/im/favorite"
    //联系人详情
    const val ARO_IM_CONTACT_INFO ="/im/contact_info"

    /**
     * @ des 新联系人设置界面
     * **/
    const val ARO_IM_NEW_CONTACT_INFO ="/im/new_contact_info"

    /**
     * Sits under the "/setting/" group, not "/user/".
     */
    const val ARO_ACCOUNT_BANNED_DETAIL = "/setting/banned_detail"

    /**
     * A group prefix with no full route under it in this object.
     */
    const val ARO_TEENAGER = "/teenager/"

    /**
     * 未领取群红包的角标显示
     */
    const val ARO_UNRECEIVED_GROUP_COINS_RED = "/wallet/unreceived_group_coins_red"

    /**
     * 加密相册
     */
    const val ARO_MY_ALBUM = "/encrypt_album/my_album"
    /**
     * Part of the "/encrypt_album/" group, like the album routes around it.
     */
    const val ARO_TA_ALBUM = "/encrypt_album/ta_album"
    const val ARO_ENCRYPT_ALBUM_ALBUM = "/encrypt_album/album"
    //加密相册设置密码
    const val ARO_ENCRYPT_ALBUM_NUMBER_PWD="/encrypt_album/number_pwd"

    //加密相册设置
    const val ARO_ENCRYPT_ALBUM_SETTING="/encrypt_album/setting"

    //朋友圈图片加密
    const val ARO_MOMENT_ALBUM = "/encrypt_album/moment_album"

     /**
     * 设置
     * **/
    //修改密码
    const val ARO_USER_MODIFY_PWD="/setting/modify_pwd"

    //应用锁设置
    const val ARO_SCREEN_PWD="/setting/settingscreen_setting"

    //国家代码
    const val ARO_LOGIN_COUNTRY_LIST="/setting/country_list"
    //切换账号
    const val ARO_LOGIN_CHANGE="/login/change"
    //密码错误
    const val ARO_LOGIN_CODE_ERRO="/login/code_erro"
    //设置
    const val ARO_LOGIN_SETTING="/setting/setting"
    //登录主界面
    const val ARO_LOGIN_MAIN="/login/main"
    //扫码登录二维码
    const val ARO_IM_LOGIN_WEB="/im/web_login"
    //主界面
    const val ARO_APP_MAIN="/app/main"

    /**
     * 个人息界面展示
     * **/
    const val ARO_PERSONAL = "/user/personal"
    //用户头像
    const val ARO_AVATAR = "/user/user_avatar"
    //浏览器
    const val ARO_IM_WEB = "/im/web"
    /**
     * Part of the "/im/" group.
     */
    const val ARO_IM_BLACK_LIST= "/im/black_list"


    //隐私权限
    const val ARO_LOGIN_PROTOCOL="/login/protocol"
    const val ARO_LOGIN_WEB_DEF="/login/web_def"

    /**
     * Named LOGIN, but it sits under the "/setting/" group.
     */
    const val ARO_LOGIN_APPEAL="/setting/appeal"


     //扫二维码
    const val ARO_LOGIN_QR_SCAN="/qrcode/qr_scan"

    //注册填写信息界面
    const val ARO_LOGIN_REGISTER_INFO="/login/register_info"
    //注册登陆界面2.0
    const val ARO_LOGIN_MAIN_V2="/login/main_v2"

    //好友圈=>我
    const val ARO_CIRCLE_MAIN="/circle/main"
    //好友圈=>她
    const val ARO_CIRCLE_TA="/circle/ta"

    /**
     * **资讯**
     */
    const val ARO_NEWS_WEB="/news/web"
    /**
     * The news routes run from here to ARO_NEWS_NOT_OPEN, and each one begins with ARO_NEWS.
     */
    const val ARO_NEWS_HOT_BEAUTY="/news/hot_beauty"
    const val ARO_NEWS_TAOBAO_LIST="/news/taobao_list"
    const val ARO_NEWS_YUNSHI="/news/yunshi"
    const val ARO_NEWS_STOCK="/news/stock"
    const val ARO_NEWS_FASHION_NEWS="/news/fashion_news"
    const val ARO_NEWS_NORMAL_NEWS="/news/normal_news"
    const val ARO_NEWS_MYTRANS="/news/mytrans"
    /**
     * Has no NEWS in its name, but its value still sits under "/news/".
     */
    const val ARO_LOOK_TRANS="/news/looktrans"
    const val ARO_NEWS_NOT_OPEN="/news/not_open"

    //帮助中心
    const val ARO_HELP_CENTER="/user/help_center"

    //用户申请加中间人
    const val ARO_USER_AUTH="/user/auth"

    //用户账户管理
    const val ARO_USER_ALIPAY="/user/alipay"
    //问题反馈
    const val ARO_PROBLEM="/user/problem"

    /**
     * Extends the ARO_PROBLEM value, so it also begins with "/user/problem".
     */
    const val ARO_PROBLEM_DETAIL="/user/problem_detail"

    //用户硬币
    const val ARO_USER_COINS="/user/my_coins"

    /**
     * Part of the "/user/" group.
     */
    const val ARO_REAL_AUTH="/user/real_auth"

    //收款钱包
    const val ARO_WALLET_MAIN="/wallet/main"

    //转账
    const val ARO_WALLET_TRANSFER="/wallet/transfer"

    /**
     * Part of the "/im/" group.
     */
    const val ARO_IM_RETRIEVE_FRIEND="/im/retrieve_friend"
    //语音通话
    const val ARO_IM_VOICECALL_RECHARGE="/im/voicecall_recharge"

    const val ARO_IM_COMPLAINT="/im/complaint"


    const val ARO_IM_KF_CHAT="/im/kf_chat"

    const val ARO_IM_GREET_ADD="/im/greet_add"

    /**
     * Its last segment is upper case, unlike the lower snake_case segments everywhere else, so a
     * path typed by hand has to keep that casing.
     */
    const val ARO_IM_ANTI_FRAUD_COMPLAINT="/im/ANTI_FRAUD_COMPLAINT"
    /**
     * 设置当前用户为某个群的接收红包的人
     */
    const val ARO_IM_GROUP_RED_ENABLE_MEMBER = "/im/group_red_enable_member"


    /**
     * 跳转时 setRequestCode 里传的值，作为模块间统一参数声明
     */

    //登录完成，返回到开始页面
    const val ICR_LOGIN = 2333

    //返回相册选择图片
    const val ICR_ALBUM = 2334

    //问题反馈类型
    const val ARO_PROBLEM_TYPE_USER_WALLET : Long=8
    /**
     * Feedback type ids are Longs with gaps between them (8, 11, 12), so they cannot be treated as
     * a contiguous range.
     */
    const val ARO_PROBLEM_TYPE_ENCRYPT_ALBUM : Long=11
    const val ARO_PROBLEM_TYPE_MO_WALLET : Long=12

}

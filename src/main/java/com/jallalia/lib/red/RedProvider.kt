package com.jallalia.lib.red

import android.content.Context
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.api.arouter.provider.IRedProvider
import com.jallalia.lib.arouter.provider.IAppLifecycle2
import com.jallalia.lib.utlis.UserInfoUtils

/**
 * The wallet's services to the other modules (AroProviderApi.getRedApi()), offered at the app's
 * start: the VIP experience days given as a reward (a secret conversation added, a share, an
 * invite) are added to the experience card's days on the user's profile (BeanUserInfo.vipExperience).
 */
class RedProvider : IRedProvider, IAppLifecycle2 {

    override fun init(context: Context) = AroProviderApi.setRedApi(this)

    override fun addVipExperience(days: Int) {
        val info = UserInfoUtils.getInstance().getUserInfo() ?: return
        info.vipExperience = ((info.vipExperience.toIntOrNull() ?: 0) + days).toString()
        UserInfoUtils.getInstance().saveInfo(info)
    }
}

/*
 * Opens the poke message screen and records now as the user's last poke time.
 */
package com.jallalia.module.im.ui.chat

import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.ui.poke.PokeMessageActivity
import com.jallalia.module.im.utils.poke.PokeManager
import org.jetbrains.anko.startActivity

class SendStampPokeAction(private val activity: ChatActivity) : (String) -> Unit {

    override fun invoke(stamp: String) {
        activity.startActivity<PokeMessageActivity>()
        // A missing user id is saved under 0.
        PokeManager.savePokeTime(UserInfoUtils.getInstance().userId ?: 0L, System.currentTimeMillis())
    }
}

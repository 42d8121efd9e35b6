package com.jallalia.lib.red.interface_

import com.fenretix.sdk.wepay.interfaces.AuthType

/**
 * The pay SDK business last evoked (name) and who is told how it ended: callBack(success, message).
 */
class EvokeCallBack(val name: AuthType, val callBack: ((Boolean, String) -> Unit)?)

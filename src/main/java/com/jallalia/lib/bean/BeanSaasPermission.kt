package com.jallalia.lib.bean

import com.jallalia.lib.utlis.SassConfigHelper

/**
 * The tenant's permissions: trtcEnable, whether calls are open to its users, as its config
 * (saas/config) last told (null before any config came).
 */
class BeanSaasPermission {
    var trtcEnable: Boolean? = SassConfigHelper.getCurrentSaasConfig()?.trtcEnable
}

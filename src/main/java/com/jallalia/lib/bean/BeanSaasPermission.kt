package com.jallalia.lib.bean

/**
 * The tenant's permissions: trtcEnable, whether calls are open to its users.
 */
class BeanSaasPermission {
    var trtcEnable: Boolean? = null
}

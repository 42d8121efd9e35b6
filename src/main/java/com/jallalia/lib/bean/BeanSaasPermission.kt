package com.jallalia.lib.bean

/**
 * The tenant's permissions.
 */
class BeanSaasPermission

package com.jallalia.lib.red.bean

/**
 * The mo wallet's config of one kind (red packet, transfer ...).
 */
class BeanWalletConfig

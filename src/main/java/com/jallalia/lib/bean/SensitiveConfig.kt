package com.jallalia.lib.bean

/**
 * The tenant's sensitive-word settings; the app reads none of its fields.
 */
class SensitiveConfig

/**
 * The tenant's single-chat settings; the app reads none of its fields.
 */
class SingleChatConfig

package com.jallalia.lib.api.bean

import com.jallalia.lib.bean.AuthConfig

/**
 * The app's switch config was reloaded at time.
 */
class EventConfigRefresh(val time: Long)

/**
 * Shows or hides the main screen's drama tab, with its name.
 */
class EventRefreshMainTab(val showDramaTab: Boolean, val dramaTabName: String?)

/**
 * The tenant's sign-up and sign-in ways were loaded (success) or could not be (error).
 */
class EventRegisterConfigRefresh(
    val registerConfig: AuthConfig?,
    val loginConfig: AuthConfig?,
    val success: Boolean,
    val error: String?,
)

/**
 * The tenant's SaaS config was saved at time.
 */
class EventSassConfigRefresh(val time: Long)

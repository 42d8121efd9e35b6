package com.jallalia.utlis

import android.content.Intent
import android.net.Uri

/**
 * Intents that hand something to another app.
 */
object IntentUtils {

    // Opens url in a browser, as a new task so a non-Activity context can start it.
    @JvmStatic
    fun getBrowserIntent(url: String?): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse(url ?: "")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}

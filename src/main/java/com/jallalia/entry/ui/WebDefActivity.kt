/*
 * Shows the title and the page passed in the intent extras.
 */
package com.jallalia.entry.ui

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.jallalia.entry.R

/**
 * A web page with its title, such as the privacy policy.
 */
class WebDefActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_def)
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra(EXTRA_TITLE)
        findViewById<WebView>(R.id.web_view).apply {
            // With a WebViewClient set, links load in this view instead of being handed to another
            // app.
            webViewClient = WebViewClient()
            loadUrl(intent.getStringExtra(EXTRA_URL) ?: "")
        }
    }

    companion object {
        const val EXTRA_URL = "extraUrl"
        /**
         * The key is extraValue, not the field's name, so callers should use these constants.
         */
        const val EXTRA_TITLE = "extraValue"
    }
}

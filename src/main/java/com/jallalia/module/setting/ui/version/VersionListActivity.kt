/*
 * Shows the app's released versions as one block of text. It first shows a loading text, then asks
 * the SaaS service for one page of versions. When the answer comes, it shows the server's message
 * on failure, a no-versions text when the list is null or empty, or each version's name and notes
 * separated by blank lines.
 */
package com.jallalia.module.setting.ui.version

import android.widget.TextView
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.http.SassHttpApi
import com.jallalia.entry.R
import io.reactivex.disposables.Disposable

/**
 * The app's released versions, newest first as the server lists them: each one's name and what
 * it changed.
 */
class VersionListActivity : BaseActivity() {

    private var request: Disposable? = null

    override fun getContentViewId() = R.layout.activity_version_list

    override fun initEventAndData() {
        val list = findViewById<TextView>(R.id.tv_versions)
        list.setText(R.string.screens_loading)
        // Only page 1 with PAGE_SIZE entries is asked for, so at most 20 versions are shown.
        request = subscribeRes(SassHttpApi.getInstance().versionList(1, PAGE_SIZE), { _, msg, _ ->
            list.text = msg
        }) { versions ->
            list.text = if (versions.isNullOrEmpty()) getString(R.string.screens_no_versions)
            else versions.joinToString("\n\n") { "${it.versionName}\n${it.content}" }
        }
    }

    /**
     * Disposing the kept request stops a late answer from writing into the view after the screen
     * is gone.
     */
    override fun onDestroy() {
        request?.dispose()
        super.onDestroy()
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}

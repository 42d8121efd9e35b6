package com.jallalia.entry.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.jallalia.entry.R
import com.jallalia.lib.im.IMManager
import com.jallalia.lib.im.loginBy
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.red.WalletClient
import com.jallalia.module.im.send.WalletMessageBack

/**
 * The main screen: chats, contacts, the workbench and the user's own page, as tabs along the bottom.
 * AroUtils.goMainActivity(index) opens it on a tab. Opening it signs the IM in.
 */
class MainActivity : AppCompatActivity() {

    private val tabIds = intArrayOf(R.id.tab_chat, R.id.tab_contacts, R.id.tab_work, R.id.tab_mine)

    private var currentIndex = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        tabIds.forEachIndexed { index, id -> findViewById<View>(id).setOnClickListener { selectTab(index) } }
        selectTab(intent.getIntExtra(EXTRA_INDEX, 0))
        // The IM signs in with the session's token once the main screen is there.
        IMManager.getInstance().loginBy(UserInfoUtils.getInstance().getTokenId(), {}, way = "main")
        // Transfers paid in the wallet come back to the chat as its messages.
        WalletClient.instance.initWallet(WalletMessageBack)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        selectTab(intent.getIntExtra(EXTRA_INDEX, currentIndex))
    }

    private fun selectTab(index: Int) {
        if (index !in tabIds.indices || index == currentIndex) return
        currentIndex = index
        tabIds.forEachIndexed { i, id ->
            findViewById<TextView>(id).setTextColor(ContextCompat.getColor(this, if (i == index) R.color.tab_selected else R.color.tab_normal))
        }
        val tag = "tab_$index"
        val fragment = supportFragmentManager.findFragmentByTag(tag) ?: when (index) {
            INDEX_WORK -> WorkFragment()
            INDEX_MINE -> MineFragment()
            INDEX_CONTACTS -> com.jallalia.module.contacts.ui.ContactFragment()
            else -> TabPageFragment.newInstance(findViewById<TextView>(tabIds[index]).text.toString())
        }
        supportFragmentManager.beginTransaction().replace(R.id.fl_main, fragment, tag).commitNowAllowingStateLoss()
        // The contact list loads when it is told it is the page in view, as a pager would tell it.
        if (index == INDEX_CONTACTS) fragment.userVisibleHint = true
    }

    /**
     * A tab whose module is not part of the app yet: it shows the tab's name.
     */
    class TabPageFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_tab_page, container, false).apply {
                findViewById<TextView>(R.id.tv_title).text = requireArguments().getString(ARG_TITLE)
            }

        companion object {
            private const val ARG_TITLE = "title"

            fun newInstance(title: String) = TabPageFragment().apply { arguments = Bundle().apply { putString(ARG_TITLE, title) } }
        }
    }

    companion object {
        const val EXTRA_INDEX = "index"
        const val INDEX_CONTACTS = 1
        const val INDEX_WORK = 2
        const val INDEX_MINE = 3
    }
}

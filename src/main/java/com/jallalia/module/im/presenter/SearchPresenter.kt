/*
 * Runs the search screen's searches against cached contacts, groups and message records and pushes
 * the results to the attached view. initData starts loading the groups, contacts and secret
 * conversations through SearchUtils and fetches security tips into mSearchSecurityTips. search
 * stores the keyword in SearchUtils.mKeyWord, and the suspend search helpers use that keyword by
 * default. Each helper builds its list in a job on Dispatchers.Default and awaits it. For numeric
 * keywords, search then asks the server whether the keyword is a private code before it reveals
 * secret conversations.
 */
package com.jallalia.module.im.presenter

import android.text.TextUtils
import com.jallalia.im.basic.bean.IMBeanConversation
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.http.SocketLiveData
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.extend.basic_extend.groupName
import com.jallalia.lib.im.http.SecretConversationApi
import com.jallalia.lib.im.utils.offical.FuliAccount
import com.jallalia.lib.im.utils.offical.KefuAccount
import com.jallalia.lib.im.utils.offical.SaveMoneyAccount
import com.jallalia.lib.im.utils.offical.SystemNotificationAccount
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.dapter.search.SearchSecurityTip
import com.jallalia.module.im.http.SearchApi
import com.jallalia.module.im.utils.SearchUtils
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SearchPresenter : SocketLiveData<SearchContract.View>() {

    /**
     * search uses the tip whose keyword equals the whole search word exactly.
     */
    internal val mSearchSecurityTips: MutableList<SearchSecurityTip> = mutableListOf()

    fun initData() {
        SearchUtils.getAllGroup()
        SearchUtils.getAllContact()
        // The secret conversation list is fetched on the main dispatcher and handed to the view
        // when it is ready.
        GlobalScope.launch(Dispatchers.Main) {
            val list = SearchUtils.getAllSecretConversation()
            mView?.refreshSecretConversation(list)
        }
        addSubscribe(
            subscribeRes(SearchApi.getInstance().getSearchSecurityTips()) {
                Mloger.d("getSearchSecurityTips: $it")
                // Clearing before addAll keeps a repeated initData from piling up duplicate tips.
                mSearchSecurityTips.clear()
                mSearchSecurityTips.addAll(it)
            })
    }

    /**
     * 查询本地匹配关键字
     */
    fun search(keyWord: String, searchConversation: Boolean = true) {
        mLaunch(mMain) {
            // Set first so the default keyword of the helpers below is this search word.
            SearchUtils.mKeyWord = keyWord
            val tips =
                mSearchSecurityTips.find { t -> t.keyword == keyWord }
            // An empty keyword shows three empty lists with any tip, not the empty state, and
            // skips the private code check.
            if (keyWord.isEmpty()) {
                view.showSearchResult(arrayListOf(), arrayListOf(), arrayListOf(), tips)
                return@mLaunch
            }
            // Contacts and then groups are searched one after the other, because each call awaits
            // its own background job.
            val contacts = searchContacts()
            val groups = searchGroups()
            if (searchConversation) {
                val conversation = searchConversation()
                if (contacts.isEmpty() && groups.isEmpty() && conversation.isEmpty()) {
                    view?.showEmpty(tips)
                } else {
                    view.showSearchResult(contacts, groups, conversation, tips)
                }
            } else {
                if (contacts.isEmpty() && groups.isEmpty()) {
                    LogUtil.i("搜索结果为空")
                    view.showEmpty(tips)
                } else {
                    view.showSearchResult(contacts, groups, arrayListOf(), tips)
                }
            }
            // The private code check runs only after the results are shown, and only when
            // conversations are searched.
            if (searchConversation) {
                checkSecretKouling(keyWord)
            }
        }
    }

    /**
     * 判断是否为私时口令
     */
    internal fun checkSecretKouling(kl: String) {
        // matches() needs the whole string to fit, so "12345" passes while "12" and "12a45" fail.
        val secretRegex = Regex("[0-9]{3,20}")
        if (secretRegex.matches(kl)) {
            val userInfo = UserInfoUtils.getInstance().userInfo
            // The server is asked only if the user has a private password and some secret
            // conversations are cached, and only reply code 1 shows them.
            if (!TextUtils.isEmpty(userInfo?.privatePassword) && searchSecretConversation().isNotEmpty()) {
                addSubscribe(SecretConversationApi.checkPrivateKouling(kl).setOnSuss { code, _ ->
                    if (code == 1) {
                        view?.showSecretConversation(kl, searchSecretConversation())
                    }
                })
            }
        }
    }


    /**
     * 查询会话记录
     */
    suspend fun searchConversation(keyWord: String = SearchUtils.mKeyWord) = mLaunch(Dispatchers.Default) {
        ArrayList<IMBeanMessage>().apply {
            try {
                Mloger.d("聊天记录开始搜索")
                // The secret friends' ids and the four official account ids go to
                // SearchUtils.searchConversation along with the keyword.
                val secretFriendsId = IMFriendsManager.getInstance().secretFriend.map { it.friendId }
                    .toMutableList().also {
                        it.addAll(
                            listOf(
                                SystemNotificationAccount.getOfficalId(),
                                FuliAccount.getOfficalId(),
                                SaveMoneyAccount.getOfficalId(),
                                KefuAccount.getOfficalId(),
                            )
                        )
                    }.toLongArray()
                addAll(SearchUtils.searchConversation(keyWord, secretFriendsId))
            } catch (e: Exception) {
                // Any exception is logged by class name only, and the search returns the list as
                // it stands, usually empty.
                Mloger.w(e.javaClass.canonicalName.toString())
            }
        }
    }.await()

    /**
     * 查询联系人
     */
    suspend fun searchContacts(keyWord: String = SearchUtils.mKeyWord) = mLaunch(Dispatchers.Default) {
        ArrayList<ContactEntity>().apply {
            SearchUtils.mAllContacts.forEach {
                // This is a case-insensitive substring test, so "ann" matches a nickname or remark
                // of "Anna".
                if (it.nickName.contains(keyWord, true) || it.remark.contains(keyWord, true)) {
                    add(it)
                }
            }
        }
    }.await()

    /**
     * 查询群组
     */
    suspend fun searchGroups(keyWord: String = SearchUtils.mKeyWord) = mLaunch(Dispatchers.Default) {
        ArrayList<IMBeanGroup>().apply {
            SearchUtils.mAllGroups.forEach {
                if (it.groupName.contains(keyWord, true)) {
                    add(it)
                }
            }
        }.distinctBy { it.id }.toMutableList()
    }.await()

    /**
     * Returns the SearchUtils list itself, with no copy and no filtering by keyword.
     */
    fun searchSecretConversation(): List<IMBeanConversation> = SearchUtils.mSecretConversations

}

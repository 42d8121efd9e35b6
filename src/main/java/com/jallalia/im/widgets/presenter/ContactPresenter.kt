/*
 * Builds the contact list shown by the view from the friend list. Each friend becomes a
 * ContactEntity keyed by the first pinyin letter of its remark, and anything outside A–Z goes into
 * a trailing "#" group. Optional star and VIP sections hold copies of entries and are put in
 * front. Header and divider flags are then set from each entry's neighbours. Sorting runs on a
 * background context, and the result is handed to the view on the main context.
 */
package com.jallalia.im.widgets.presenter

import android.text.TextUtils
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanGroupMember
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.XPresenter
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.UserOnlineManager
import com.jallalia.lib.im.extend.basic_extend.friendName
import com.jallalia.lib.im.utils.offical.OfficialManager
import com.jallalia.lib.widget.contact.SideBar3
import com.jallalia.lib.widget.contact.pinyin.Pinyin4jUtil
import com.jallalia.lib.widget.contact.pinyin.PinyinComparator
import com.jallalia.utlis.TimeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Collections

class ContactPresenter :XPresenter<ContactContract.View>() {

    /**
     * 获取联系人列表 可以过滤群成员
     * mList:群成员
     * getContactList 显示群成员内好友 邀请群成员(过滤群成员)
     * */
    fun getContactList(mList: List<IMBeanGroupMember>? = null, contractId: Long? = null,isFilterOfficial:Boolean=true,isStartFriend:Boolean=true,isVip:Boolean=false) {
        // A null member list stays null, so no friend is disabled for group membership.
        val idsList: MutableList<Long>? = mList?.mapNotNull { it.id }?.toMutableList()
        getContactListFilter(idsList, contractId,isFilterOfficial,isStartFriend,isVip)
    }

    /**
     * 获取联系人列表 可以过滤群成员
     * mList:群成员ID Long类型
     * contractId:联系人ID
     * isFilterOfficial:是否过滤官方联系人
     * isStartFriend:是否显示星友
     * isVip:是否显示VIP
     * getContactList 显示群成员内好友 邀请群成员(过滤群成员)
     * */
    fun getContactListFilter(mList: List<Long>? = null, contractId: Long? = null, isFilterOfficial: Boolean=true, isStartFriend: Boolean=true, isVip: Boolean=false,selectIds: List<Long>?=null) {
        // Results arrive through the callback; onError is empty, so a failed fetch leaves the view
        // as it was.
        IMFriendsManager.getInstance().getFriendsList(object : IMDataCallBack<List<IMBeanFriend>> {
            override fun onSuccess(obj: List<IMBeanFriend>) {
                mLaunchJob(mMain){
                    var showSize = 0
                    val deferred = mLaunch(mDefault) {
                        var data = mutableListOf<ContactEntity>()
                        var sharpList = mutableListOf<ContactEntity>()
                        var starList = mutableListOf<ContactEntity>()
                        var vipList = mutableListOf<ContactEntity>()
                        obj.forEach {
                            //私密会话的好友只保留当前联系人
                            if (it.privateConversation.toBoolean() && it.friendId != contractId) return@forEach
                            //过滤官方号及不在可选范围内的好友
                            if (isFilterOfficial && OfficialManager.isFilterPartOffical(it.friendId) || selectIds != null && !selectIds.contains(it.friendId)) return@forEach
                            // getContactEntity appends the entity to data or sharpList itself; the
                            // returned value is only used to make the star copy.
                            val entity = getContactEntity(it,mList,contractId,data,sharpList)
                            if (isStartFriend){
                                if (it.isStarFriend){
                                    // A separate copy carries the star letter, so the
                                    // letter-section entry keeps its own sortLetters.
                                    val clone = entity.copy()
                                    clone.sortLetters = SideBar3.LETTER_STAR
                                    clone.loveStar = it.loveStar
                                    starList.add(clone)
                                }
                            }
                        }
                        sortContactEntity(data,sharpList)
                        if (isStartFriend){
                            starList.sortByDescending { it.loveStar }
                        }
                        data.addAll(sharpList)
                        // showSize is taken before the VIP and star copies are added, so it counts
                        // each friend once. For example, 10 friends with 2 starred and 1 VIP give
                        // a 13-entry list and showSize 10.
                        showSize = data.size
                        if (isVip){
                            // Only VIPs whose expiry is later than the server time get a VIP copy.
                            vipList = data.filter { it.vip>0&&it.vipExpireTime>TimeUtils.getServerMillis() }.map { contract->
                                val clone = contract.copy()
                                clone.sortLetters = SideBar3.LETTER_VIP
                                clone.vip = contract.vip
                                clone
                            }.toMutableList()
                            data.addAll(0,vipList)
                        }
                        if (isStartFriend) {
                            // Stars are inserted at index 0 after the VIPs, so the final order is
                            // star, VIP, A–Z, then "#".
                            data.addAll(0, starList)
                        }
                        // Tagging must run last, because the flags depend on each entry's final
                        // neighbours.
                        tagContactEntity(data)
                    }
                    mView?.renderContactData(deferred.await(),showSize)
                    // Online status is requested for every fetched friend, including those
                    // filtered out above.
                    UserOnlineManager.fetchOnlineFriends(obj.map { it.friendId},null)
                }
            }
            override fun onError(errCode: Int, errMsg: String) {
            }
        })
    }

    /**
     * Secret friends are listed without filtering or extra sections, and null entries are skipped;
     * the full list size is passed as the shown count.
     */
    fun getSecretContact(){
        mLaunchJob(mMain){
            val lContacts = withContext(Dispatchers.Default) {
                val data = mutableListOf<ContactEntity>()
                val sharpList = mutableListOf<ContactEntity>()
                IMFriendsManager.getInstance().secretFriend.forEach {
                    if (it!=null)  getContactEntity(it,null,null,data,sharpList)
                }
                sortContactEntity(data,sharpList)
                data.addAll(sharpList)
                tagContactEntity(data)
            }
            mView?.renderContactData(lContacts,lContacts.size)
        }
    }

    /**
     * The entity is disabled when its friend id is in existIds or equals contractId. It is sorted
     * into data if its letter is A–Z, otherwise into sharpList with "#".
     */
    private fun getContactEntity(imBeanFriend: IMBeanFriend,existIds:List<Long>?=null,contractId:Long?=null, data:MutableList<ContactEntity>,sharpList: MutableList<ContactEntity>):ContactEntity{
        val imBeanFriend1 = imBeanFriend
        val entity = ContactEntity(imBeanFriend1.friendId, imBeanFriend1.avatar, imBeanFriend1.nickname, imBeanFriend1.friendName, imBeanFriend1.status, imBeanFriend1.updatetime, null, 2, account = imBeanFriend1.account, numberType = imBeanFriend1.numberType, vip = imBeanFriend1.vip,vipExpireTime = imBeanFriend1.vipExpireTime, vipColor = imBeanFriend1.vipColor, vipExperience = imBeanFriend1.vipExperience)
        entity.pendantId = imBeanFriend.pendantId
        existIds?.forEach {
            if (imBeanFriend1.friendId==it) entity.enabled = false
        }
        contractId?.let {
            if (imBeanFriend1.friendId == it) entity.enabled = false
        }
        //汉字转换成拼音（第一个）
        val firstLetter = Pinyin4jUtil.converterToFirstSpell(entity.remark)
        //取首个字符
        val sortStr = if (TextUtils.isEmpty(firstLetter)) {
            "#"
        } else {
            // For example, a first spell of "zs" gives "Z", while "7" fails the A–Z match below
            // and goes to "#".
            firstLetter.substring(0, 1).toUpperCase()
        }
        if (sortStr.matches("[A-Z]".toRegex())) {
            entity.sortLetters = sortStr.toUpperCase()
            data.add(entity)
        } else {
            entity.sortLetters = "#"
            sharpList.add(entity)
        }
        return entity
    }

    /**
     * The final order of the lettered list comes from PinyinComparator. In the "#" group, remarks
     * starting with a digit come first, and both parts keep their sort by remark.
     */
    private fun sortContactEntity(contactEntities:MutableList<ContactEntity>,sharpEntities: MutableList<ContactEntity>):List<ContactEntity>{
         contactEntities.sortBy { it.remark }
         sharpEntities.sortBy { it.remark }
         val (mOne, mTwo) = sharpEntities.partition { contractEntity ->
             val toString = contractEntity.remark.firstOrNull().toString()
             val isNumber = toString.matches("^[0-9]*$".toRegex())
             isNumber
        }
        sharpEntities.clear()
        sharpEntities.addAll(mOne)
        sharpEntities.addAll(mTwo)
        Collections.sort(contactEntities, PinyinComparator())
        return contactEntities
    }

    /**
     * tag marks the first entry of each letter run as a section header. hasLine is true only when
     * the next entry has the same letter. For letters A, A, B, tag is true, false, true and
     * hasLine is true, false, false.
     */
    private fun tagContactEntity(contactEntities:List<ContactEntity>):List<ContactEntity>{
        contactEntities.forEachIndexed { index, contactEntity ->
            if (index != 0) {
                contactEntity.tag = contactEntities[index - 1]
                    .sortLetters != contactEntity.sortLetters
            } else {
                //第一个必须显示
                contactEntity.tag = true
            }
            //最后一个不显示底部分割线
            if (index == contactEntities.size - 1) {
                contactEntity.hasLine = false
            } else {
                contactEntity.hasLine = contactEntity.sortLetters == contactEntities[index + 1].sortLetters
            }
        }
        return contactEntities
    }

}

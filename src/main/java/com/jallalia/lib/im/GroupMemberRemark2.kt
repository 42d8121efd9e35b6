/*
 * Loads one contact's info and returns that contact, which may be null. When the group holds a
 * non-empty remark for the contact, it is set as userGroupRemark first.
 */
package com.jallalia.lib.im

import android.text.TextUtils
import com.tencent.mars.xlog.Mloger

internal class GroupMemberRemark2(
    private val contactId: Long,
    private val imGroupManager: IMGroupManager,
    private val groupId: Long
) {

    suspend operator fun invoke() = with(IMFriendsManager.getInstance().getContactInfoAsync(contactId).await()) {
        Mloger.e("成员信息----$this")
        val remark = imGroupManager.groupManager.getGroupMemberRemark(groupId, contactId)
        // A null contact or an empty remark leaves the result unchanged.
        if (!TextUtils.isEmpty(remark?.remark) && this != null) userGroupRemark = remark?.remark
        this
    }
}

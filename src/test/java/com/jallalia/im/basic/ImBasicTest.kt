/*
 * Checks the IM enums' code mapping and IMBeanFriend's derived fields without any server. The
 * enums turn numeric codes into constants and back, and an unknown code falls back to NONE, or for
 * IMSystemType to a constant that serializes to 999. IMBeanFriend is parsed with a plain Gson to
 * show which JSON keys it reads. It also shows how the display name and avatar choose between
 * remark, group remark, nickname and account.
 */
package com.jallalia.im.basic

import com.google.gson.Gson
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMSystemType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImBasicTest {

    @Test
    fun enumsMapTheirCodesBothWaysAndUnknownCodesFallBack() {
        // deserialize is called on NONE yet returns Group, so the constant it is called on plays
        // no part in the lookup.
        assertEquals(IMConversationType.Group, IMConversationType.NONE.deserialize(13))
        assertEquals(13, IMConversationType.Group.serialize())
        assertEquals(IMConversationType.NONE, IMConversationType.convert(12345))
        assertEquals(IMElemType.ReplyNew, IMElemType.convert(10121))
        assertEquals(IMElemType.NONE, IMElemType.convert(-1))
        assertFalse(IMElemType.Card.isF)
        assertTrue(IMElemType.Text.isF)
        assertEquals(IMSystemType.Revoke, IMSystemType.convert(55))
        // The unknown code -7 falls back to a constant whose serialize() gives 999, not the code
        // that was passed in.
        assertEquals(999, IMSystemType.convert(-7).serialize())
    }

    @Test
    fun friendFromJsonKeepsDefaultsAndAlternateKeys() {
        // The keys "user_id" and "icon" fill friendId and avatar, so the bean accepts these key
        // names.
        val friend = Gson().fromJson("""{"user_id":7,"nick_name":"Tom","icon":"a.png"}""", IMBeanFriend::class.java)
        assertEquals(7L, friend.friendId)
        assertEquals("a.png", friend.avatar)
        assertFalse("a missing status is 10: not a friend", friend.isFriend())
        // The name goes nickname "Tom", then group remark "T." once it is set, then remark
        // "Tommy", which wins over both.
        assertEquals("Tom", friend.friendOrGroupName)
        friend.userGroupRemark = "T."
        assertEquals("T.", friend.friendOrGroupName)
        friend.remark = "Tommy"
        assertEquals("Tommy", friend.friendOrGroupName)
        friend.remarkIcon = "r.png"
        assertEquals("r.png", friend.avatar)
        // With only an account set, the nickname falls back to the account.
        assertEquals("acc", IMBeanFriend(account = "acc").getNickName())
    }

    @Test
    fun friendIsVipOnlyWhileTheExpiryIsAhead() {
        val later = System.currentTimeMillis() + 60_000
        // A friend is VIP only with vip 1 and an expiry still ahead; the pendant id is reported
        // only while the friend is VIP, and vip 0 gives 0 even with pendant 3.
        assertTrue(IMBeanFriend(vip = 1, vipExpireTime = later, pendantId = 3).isVip())
        assertEquals(3, IMBeanFriend(vip = 1, vipExpireTime = later, pendantId = 3).vipPendantId)
        assertFalse(IMBeanFriend(vip = 1, vipExpireTime = System.currentTimeMillis() - 1).isVip())
        assertEquals(0, IMBeanFriend(vip = 0, vipExpireTime = later, pendantId = 3).vipPendantId)
    }
}

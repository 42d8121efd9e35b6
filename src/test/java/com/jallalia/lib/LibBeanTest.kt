/*
 * Parses library beans with a Gson that sends every primitive Int through IntTypeAdapter, and
 * checks that adapter and the beans' derived fields. Null and empty strings read as 0, while
 * numeric strings and numbers read as their value, and a decimal string throws
 * JsonSyntaxException. Writing still gives a plain number. BeanUserInfo's VIP state depends on an
 * expiry still ahead, and BeanSaasConfig leaves login and register options that are missing at 0.
 */
package com.jallalia.lib

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.jallalia.lib.bean.BeanSaasConfig
import com.jallalia.lib.bean.BeanUserInfo
import com.jallalia.lib.gson.IntTypeAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibBeanTest {

    /**
     * The default of -1 shows whether a 0 came from the adapter rather than from the field being
     * left at its default.
     */
    class Holder(val n: Int = -1)

    private val gson = GsonBuilder()
        .registerTypeAdapter(Int::class.javaPrimitiveType, IntTypeAdapter())
        .create()

    @Test
    fun intTypeAdapterReadsNullEmptyStringsAndNumbers() {
        assertEquals(0, gson.fromJson("""{"n":null}""", Holder::class.java).n)
        assertEquals(0, gson.fromJson("""{"n":""}""", Holder::class.java).n)
        assertEquals(5, gson.fromJson("""{"n":"5"}""", Holder::class.java).n)
        assertEquals(5, gson.fromJson("""{"n":5}""", Holder::class.java).n)
        assertEquals("""{"n":3}""", gson.toJson(Holder(3)))
    }

    @Test(expected = JsonSyntaxException::class)
    fun intTypeAdapterRejectsADecimal() {
        gson.fromJson("""{"n":"1.5"}""", Holder::class.java)
    }

    @Test
    fun userVipAndNameFollowTheProfile() {
        val later = System.currentTimeMillis() + 60_000
        // vip 2 with an expiry a minute ahead counts as VIP, and an empty nickname makes the
        // friend name fall back to the account "a1".
        val user = gson.fromJson("""{"id":1,"nickname":"","account":"a1","vip":2,"vip_expire_time":$later,"pendant_id":4}""", BeanUserInfo::class.java)
        assertTrue(user.isVip)
        assertEquals(4, user.vipPendantId)
        assertEquals("a1", user.getFriendName())
        // An expiry of the current moment is no longer ahead when isVip is read, so VIP and the
        // pendant both drop to off.
        user.vipExpireTime = System.currentTimeMillis()
        assertFalse(user.isVip)
        assertEquals(0, user.vipPendantId)
    }

    @Test
    fun saasConfigWithoutLoginWaysHasThemAllOff() {
        val config = gson.fromJson("""{"app_name":"x","login_config_v2":{"phone":{"verify":1}}}""", BeanSaasConfig::class.java)
        assertEquals(1, config.loginConfigV2.phone.verify)
        // The "mail" object and the whole register config are absent from the JSON, yet reading
        // them gives 0 rather than failing.
        assertEquals(0, config.loginConfigV2.mail.password)
        assertEquals(0, config.registerConfigV2.account)
    }
}

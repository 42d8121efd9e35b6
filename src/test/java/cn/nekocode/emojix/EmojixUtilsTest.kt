/*
 * Checks EmojixUtils.getKeyByV under Robolectric. A bracketed key that starts at the index comes
 * back with start 2 and end 7, one past its closing bracket. An unclosed key gives the empty key.
 */
package cn.nekocode.emojix

import cn.nekocode.emojix.emoji.EmojiKey
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EmojixUtilsTest {

    @Test
    fun findsTheKeyThatStartsAtTheGivenIndex() {
        assertEquals(EmojiKey(2, 7, "[cat]"), EmojixUtils.getKeyByV("ab[cat]x", 2))
        assertEquals(EmojiKey(0, 0, ""), EmojixUtils.getKeyByV("[cat", 0))
    }
}

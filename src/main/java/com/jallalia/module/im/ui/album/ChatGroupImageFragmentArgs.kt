package com.jallalia.module.im.ui.album

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The arguments of ChatGroupImageFragment (and of ChatGroupImgUploadFragment, which reads the
 * same): the group whose album it is.
 */
public data class ChatGroupImageFragmentArgs(
  public val groupId: Long = 0L
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("groupId", this.groupId)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): ChatGroupImageFragmentArgs {
      bundle.setClassLoader(ChatGroupImageFragmentArgs::class.java.classLoader)
      return ChatGroupImageFragmentArgs(if (bundle.containsKey("groupId")) bundle.getLong("groupId") else 0L)
    }
  }
}

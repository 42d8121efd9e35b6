/*
 * Builds the navigation step from the group album to the upload of picked photos, naming the
 * action's destination id and passing the group id as its argument.
 */
package com.jallalia.module.im.ui.album

import android.os.Bundle
import androidx.navigation.NavDirections
import com.jallalia.module.im.R

class ChatGroupImageFragmentDirections private constructor() {

    /** To the upload of the picked photos to the group groupId's album. */
    private data class ActionToChatGroupImgUploadFragment(val groupId: Long = 0L) : NavDirections {
        override fun getActionId(): Int = R.id.actionToChatGroupImgUploadFragment

        /**
         * The key must stay "groupId", the one ChatGroupImageFragmentArgs.fromBundle reads; under
         * any other key the upload screen gets 0L.
         */
        override fun getArguments(): Bundle = Bundle().apply { putLong("groupId", groupId) }
    }

    companion object {
        fun actionToChatGroupImgUploadFragment(groupId: Long = 0L): NavDirections = ActionToChatGroupImgUploadFragment(groupId)
    }
}

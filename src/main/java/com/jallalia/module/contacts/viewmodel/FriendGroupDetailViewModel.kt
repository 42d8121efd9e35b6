/*
 * Keeps the group's member ids in an insertion-ordered set, filled by the info request and edited
 * locally by addMember and removeMember. Every change posts the whole list as a success state, so
 * the screen redraws from it. Create and update send that set with the name; when either fails, a
 * toast shows and no state is posted.
 */
package com.jallalia.module.contacts.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jallalia.utlis.ToastUtil

/**
 * One friend group being made or edited: its member ids (read from the server, then changed here)
 * and saving it with its name.
 */
class FriendGroupDetailViewModel : ViewModel() {

    sealed class InfoState
    class GetInfoSuccessViewState(val ids: List<Long>) : InfoState()
    object GetInfoFailViewState : InfoState()

    sealed class CreateState
    object CreateGroupSuccessViewState : CreateState()

    sealed class UpdateNameState
    class UpdateFriendGroupNameSuccess(val newName: String) : UpdateNameState()

    val friendGroupInfoViewState = MutableLiveData<InfoState>()
    val createGroupViewState = MutableLiveData<CreateState>()
    val updateFriendGroupNameViewState = MutableLiveData<UpdateNameState>()

    /**
     * Because this is a set, adding an id already present changes nothing; order follows first
     * insertion.
     */
    private val memberIds = linkedSetOf<Long>()

    fun getMemberIds(): Collection<Long> = memberIds

    fun getFriendGroupInfo(id: Long) {
        friendGroupTask("info", mapOf("id" to id), { data ->
            memberIds.clear()
            data?.asJsonObject?.getAsJsonArray("member_ids")?.forEach { memberIds.add(it.asLong) }
            friendGroupInfoViewState.value = GetInfoSuccessViewState(memberIds.toList())
        }, { friendGroupInfoViewState.value = GetInfoFailViewState })
    }

    fun addMember(ids: LongArray) {
        memberIds.addAll(ids.toList())
        // A copy is posted, so later edits do not change a list the screen already holds.
        friendGroupInfoViewState.value = GetInfoSuccessViewState(memberIds.toList())
    }

    fun removeMember(ids: LongArray) {
        memberIds.removeAll(ids.toSet())
        friendGroupInfoViewState.value = GetInfoSuccessViewState(memberIds.toList())
    }

    /** Saves the group's new name together with its members as they are here. */
    fun updateGroupName(id: Long, name: String) {
        friendGroupTask("update", mapOf("id" to id, "name" to name, "member_ids" to memberIds.toList()), {
            updateFriendGroupNameViewState.value = UpdateFriendGroupNameSuccess(name)
        }, { ToastUtil.showShort(it) })
    }

    fun createFriendGroup(name: String) {
        friendGroupTask("create", mapOf("name" to name, "member_ids" to memberIds.toList()), {
            createGroupViewState.value = CreateGroupSuccessViewState
        }, { ToastUtil.showShort(it) })
    }
}

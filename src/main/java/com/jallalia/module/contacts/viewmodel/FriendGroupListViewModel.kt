/*
 * Each action sends one friend-group request over the socket and posts its outcome to its own
 * LiveData as a success or fail state. The list request also decodes the answer's JSON array into
 * BeanFriendGroup items with the shared Gson. Only setting a user's groups drives the loading
 * flag: it is raised before the request and lowered on both outcomes.
 */
package com.jallalia.module.contacts.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.BeanFriendGroup
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.utlis.ToastUtil

/**
 * The user's friend groups from the server: the list, deleting one, and putting a friend into
 * groups.
 */
class FriendGroupListViewModel : ViewModel() {

    sealed class FriendGroupsState
    class GetFriendGroupSuccess(val friendGroups: List<BeanFriendGroup>) : FriendGroupsState()
    object GetFriendGroupFail : FriendGroupsState()

    sealed class DeleteGroupState
    class DeleteFriendGroupSuccess(val friendGroupId: Long) : DeleteGroupState()
    object DeleteFriendGroupFail : DeleteGroupState()

    sealed class AddUserToGroupsState
    class AddUserToGroupsSuccess(val list: ArrayList<BeanFriendGroup>) : AddUserToGroupsState()
    object AddUserToGroupsFail : AddUserToGroupsState()

    val friendGroupsViewState = MutableLiveData<FriendGroupsState>()
    val deleteGroupViewState = MutableLiveData<DeleteGroupState>()
    val addUserToGroupsViewState = MutableLiveData<AddUserToGroupsState>()
    /**
     * Mutable only inside this model; observers get the read-only loading.
     */
    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = _loading

    fun getFriendGroup() {
        friendGroupTask("list", emptyMap(), { data ->
            val groups: List<BeanFriendGroup> = data?.takeIf { it.isJsonArray }?.let {
                JsonUtils.defaultGson.fromJson(it, object : TypeToken<List<BeanFriendGroup>>() {}.type)
            } ?: emptyList()
            friendGroupsViewState.value = GetFriendGroupSuccess(groups)
        }, { friendGroupsViewState.value = GetFriendGroupFail })
    }

    fun deleteFriendGroup(id: Long) {
        friendGroupTask("delete", mapOf("id" to id), { deleteGroupViewState.value = DeleteFriendGroupSuccess(id) }, {
            ToastUtil.showShort(it)
            deleteGroupViewState.value = DeleteFriendGroupFail
        })
    }

    /** userId ends up in exactly the groups of list. */
    fun addUserToGroups(userId: Long, list: ArrayList<BeanFriendGroup>) {
        _loading.value = true
        // Only ids are sent, e.g. groups 3 and 7 give group_ids [3, 7]; an empty list gives an
        // empty group_ids.
        friendGroupTask("set_user", mapOf("user_id" to userId, "group_ids" to list.map { it.id }), {
            _loading.value = false
            addUserToGroupsViewState.value = AddUserToGroupsSuccess(list)
        }, {
            _loading.value = false
            ToastUtil.showShort(it)
            addUserToGroupsViewState.value = AddUserToGroupsFail
        })
    }
}

package com.jallalia.encryptalbum.ui.circle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jallalia.encryptalbum.http.IMAlbumApi
import com.jallalia.lib.api.circle.BeanMomentMedia

/**
 * The pictures and videos of the user's moments, a page of 30 at a time: each success carries
 * every item loaded so far, newest first.
 */
class AllPhotoModel : ViewModel() {

    class ViewState(
        val isLoading: Boolean = false,
        val isError: Boolean = false,
        val errorMsg: String = "",
        val success: Boolean = false,
        val data: List<BeanMomentMedia> = emptyList(),
        val noMoreData: Boolean = false
    )

    private val state = MutableLiveData<ViewState>()
    val mStateLiveData: LiveData<ViewState> get() = state

    private val loaded = mutableListOf<BeanMomentMedia>()
    private var page = 1
    private var noMore = false
    private var loading = false

    /** Loads the next page (nothing once the last one came). */
    fun requestMomentPhotoList() {
        if (loading || noMore) return
        loading = true
        state.value = ViewState(isLoading = true)
        IMAlbumApi.momentMediaList(page, PAGE_SIZE).setOnSuss { data, _ ->
            loading = false
            val items = data.orEmpty()
            loaded.addAll(items)
            noMore = items.size < PAGE_SIZE
            page++
            state.value = ViewState(success = true, data = loaded.toList(), noMoreData = noMore)
        }.setOnFail { _, msg, _ ->
            loading = false
            state.value = ViewState(isError = true, errorMsg = msg ?: "")
        }
    }

    companion object {
        private const val PAGE_SIZE = 30
    }
}

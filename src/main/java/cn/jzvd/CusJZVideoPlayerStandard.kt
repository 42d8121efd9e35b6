package cn.jzvd

import android.content.Context
import android.view.View
import android.widget.ImageView

/**
 * The app's player on JiaoZi's JzvdStd: thumbImageView is its poster; the retry button calls the
 * retry listener (which fetches the file again) and a tap on the picture reports whether the
 * controls now show (true) to the window listener.
 */
class CusJZVideoPlayerStandard(context: Context) : JzvdStd(context) {

    private var retry: (() -> Unit)? = null
    private var windowClick: ((Boolean) -> Unit)? = null

    val thumbImageView: ImageView? get() = posterImageView

    fun setOnRereyClickListener(listener: () -> Unit) {
        retry = listener
    }

    fun setOnWindowClickListener(listener: (Boolean) -> Unit) {
        windowClick = listener
    }

    override fun onClick(v: View) {
        if (v.id == R.id.retry_btn && retry != null) {
            retry?.invoke()
            return
        }
        super.onClick(v)
    }

    override fun onClickUiToggle() {
        super.onClickUiToggle()
        windowClick?.invoke(bottomContainer?.visibility == View.VISIBLE)
    }
}

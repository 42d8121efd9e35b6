package com.jallalia.lib.widget.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.jallalia.lib.R

/**
 * The app's one waiting dialog, shown over the current screen while a request runs.
 */
class ProgressDialog : BaseNiceDialog() {

    override fun intLayoutId(): Int = R.layout.dialog_progress

    private var content: String? = null

    private var translucent: Boolean? = null

    override fun onStart() {
        super.onStart()
        translucent?.let { dialog?.window?.setDimAmount(if (it) 0f else 0.5f) }
    }

    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
        holder.getView<TextView>(R.id.tv_progress_content).apply {
            text = content
            visibility = if (content.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    /** The text shown under the spinner the next time it shows. */
    fun setContent(content: String): ProgressDialog {
        this.content = content
        return this
    }

    /** Changes the text of the dialog that is showing (and of its next show). */
    fun refreshContent(content: String) {
        this.content = content
        view?.findViewById<TextView>(R.id.tv_progress_content)?.apply {
            text = content
            visibility = View.VISIBLE
        }
    }

    override fun setOutCancel(outCancel: Boolean): ProgressDialog {
        super.setOutCancel(outCancel)
        return this
    }

    fun show(context: Context) = showPro(context)

    /**
     * Shows it on the given activity unless it is already showing; a context that is not a
     * FragmentActivity shows nothing.
     */
    fun showPro(context: Context) {
        if (isAdded) return
        // added at once, so a second show or a quick dismiss sees it added
        (context as? FragmentActivity)?.let { showNow(it.supportFragmentManager, javaClass.simpleName) }
    }

    /** true: no dimmed background behind the dialog. */
    fun setTranslucent(translucent: Boolean): ProgressDialog {
        this.translucent = translucent
        dialog?.window?.setDimAmount(if (translucent) 0f else 0.5f)
        return this
    }

    /**
     * Closes it if it is showing; it may already be closed, or never have been shown. The next
     * getInstance() is a new dialog, so a show that follows at once does not add this one again
     * while its removal is still pending.
     */
    override fun dismiss() {
        if (isAdded) dismissAllowingStateLoss()
        content = null
        if (current === this) current = null
    }

    companion object {
        private var current: ProgressDialog? = null

        @get:JvmName("instanceOf")
        val instance: ProgressDialog get() = getInstance()

        fun getInstance(): ProgressDialog = current ?: ProgressDialog().also { current = it }
    }
}

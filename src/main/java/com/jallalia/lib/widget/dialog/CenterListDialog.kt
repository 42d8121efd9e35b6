package com.jallalia.lib.widget.dialog

import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.jallalia.lib.R

/**
 * A centred list of choices under an optional title. A tap on a row closes the dialog and gives
 * the row's text to the item listener.
 * @param outCancel true: an outside tap or the back key closes the dialog without a choice.
 */
class CenterListDialog(private val outCancel: Boolean = true) : BaseNiceDialog() {

    private var title: String? = null
    private val items = ArrayList<ItemCenterList>()
    private var itemListener: ((String) -> Unit)? = null
    private var itemProListener: ((Int, String) -> Unit)? = null
    private var contentStyle: ContentStyle? = null

    /** The rows' text colour (a colour resource) and size in sp. */
    class ContentStyle(val contentColor: Int, val contentSize: Int)

    override fun intLayoutId(): Int = R.layout.dialog_center_list

    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
        setOutCancel(outCancel)
        holder.getView<TextView>(R.id.tv_title).apply {
            text = title
            visibility = if (title == null) android.view.View.GONE else android.view.View.VISIBLE
        }
        val list = holder.getView<LinearLayout>(R.id.ll_items)
        list.removeAllViews()
        val height = (48 * list.resources.displayMetrics.density).toInt()
        items.forEachIndexed { index, item ->
            list.addView(TextView(list.context).apply {
                text = item.title
                gravity = Gravity.CENTER
                textSize = 16f
                setTextColor(resources.getColor(contentStyle?.contentColor ?: R.color.nice_dialog_content, null))
                contentStyle?.let { textSize = it.contentSize.toFloat() }
                setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0)
                setOnClickListener {
                    dismiss()
                    itemListener?.invoke(item.title)
                    itemProListener?.invoke(index, item.title)
                }
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height))
        }
    }

    fun setTitle(title: String): CenterListDialog {
        this.title = title
        return this
    }

    /**
     * Each pair is a row: its text and its icon (0 for none).
     */
    fun setContent(vararg content: Pair<String, Int>): CenterListDialog {
        items.clear()
        content.forEach { items.add(ItemCenterList(it.first, it.second, false)) }
        return this
    }

    fun setContentStyle(style: ContentStyle): CenterListDialog {
        contentStyle = style
        return this
    }

    fun setItemListener(listener: (String) -> Unit): CenterListDialog {
        itemListener = listener
        return this
    }

    /** Like setItemListener, with the row's position too. */
    fun setItemProListener(listener: (Int, String) -> Unit): CenterListDialog {
        itemProListener = listener
        return this
    }

}

package com.jallalia.lib.file.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.lib.file.R
import com.jallalia.lib.file.bean.FileBean
import com.jallalia.lib.file.type.FileTypeManage
import com.jallalia.lib.file.utlis.FileManageUtil
import com.jallalia.utlis.ToastUtil

/**
 * The rows of one folder on the file screen: a folder, or a file with its size and a check box.
 * The files checked are kept across folders in select, up to MAX_SELECT; a tap on a row goes to
 * the item click listener, a tap on a check box (un)checks its file.
 */
class FileAdapter(private val context: Context) : RecyclerView.Adapter<FileAdapter.Holder>() {

    private val data = ArrayList<FileBean>()

    /** The files checked, in the order they were checked. */
    val select = ArrayList<FileBean>()

    private var itemClick: ((View, FileBean, Int) -> Unit)? = null
    private var change: ((FileBean, List<FileBean>) -> Unit)? = null

    fun setItemClickListener(listener: (View, FileBean, Int) -> Unit) {
        itemClick = listener
    }

    /** Hears each check or uncheck: the file, then all the files checked. */
    fun setChangeListener(listener: (FileBean, List<FileBean>) -> Unit) {
        change = listener
    }

    fun setData(list: List<FileBean>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    /** Forgets the rows and the files checked. */
    fun clear() {
        data.clear()
        select.clear()
        notifyDataSetChanged()
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.iv_icon)
        val name: TextView = view.findViewById(R.id.tv_name)
        val info: TextView = view.findViewById(R.id.tv_info)
        val check: CheckBox = view.findViewById(R.id.cb_select)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_select_file, parent, false))

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = data[position]
        holder.name.text = bean.fileName
        if (bean.isFile()) {
            FileTypeManage.getInstance().loadingBigFile(bean.fileName, holder.icon)
            holder.info.text = FileManageUtil.getInstance().getFileSize(bean.originaSize)
            holder.info.visibility = View.VISIBLE
            holder.check.visibility = View.VISIBLE
            holder.check.isChecked = indexOf(bean) >= 0
            holder.check.setOnClickListener { toggle(bean, holder.check) }
        } else {
            holder.icon.setImageResource(R.drawable.file_icon_folder)
            holder.info.visibility = View.GONE
            holder.check.visibility = View.GONE
        }
        holder.itemView.setOnClickListener { itemClick?.invoke(it, bean, holder.bindingAdapterPosition) }
    }

    private fun indexOf(bean: FileBean) = select.indexOfFirst { it.filePath == bean.filePath }

    private fun toggle(bean: FileBean, box: CheckBox) {
        val index = indexOf(bean)
        if (index >= 0) {
            select.removeAt(index)
        } else if (select.size >= MAX_SELECT) {
            box.isChecked = false
            ToastUtil.showShort(context.getString(R.string.file_select_max, MAX_SELECT))
            return
        } else {
            select.add(bean)
        }
        box.isChecked = index < 0
        change?.invoke(bean, select)
    }

    companion object {
        /** The most files sent at once. */
        const val MAX_SELECT = 9
    }
}

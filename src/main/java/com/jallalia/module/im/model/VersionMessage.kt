/*
 * Shows an app-version notice as a chat card, and sends taps either to a version check or to the
 * version list screen. getVersionInfo parses the message body with Gson each time it is called.
 * showMessage reads that result once and fills the card with either a "new version found" text or
 * a numbered change list. It then widens the card to the screen width minus 40dp. getSummary
 * returns a fixed string for previews.
 */
package com.jallalia.module.im.model

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgVersion
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.module.im.R
import com.jallalia.module.setting.ui.version.VersionListActivity
import com.jallalia.module.setting.utils.VersionUtils
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.Utils
import org.jetbrains.anko.startActivity

class VersionMessage : BaseMessage {

	constructor(message: IMBeanMessage) {
		this.message = message
	}

	override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
		var versionInfo = getVersionInfo()
		var view = LayoutInflater.from(context).inflate(R.layout.item_msg_version, null)
		var tvContent = view.findViewById<TextView>(R.id.tv_content)
		var tvTitle = view.findViewById<TextView>(R.id.tv_title)
		// A parsed body with type 1 takes the announcement branch. Anything else, including a null
		// result from a failed parse, falls to the change-list branch, which then shows a title
		// built from a null name and an empty body.
		if (versionInfo != null && versionInfo.type == 1) {
			tvTitle.text = view.context.getString(R.string.im_find_new_version)
			tvContent.text = view.context.getString(R.string.im_new_version_found, versionInfo.name)
		} else {
			// Kotlin's split with a String splits on the literal two characters backslash and n,
			// not on a regex or a newline. For example, the content fixA\nfixB with a literal
			// backslash-n becomes "1.fixA\n2.fixB\n" with real newlines.
			var desc = versionInfo?.content?.split("\\n")
			var contentStr = ""
			desc?.forEachIndexed { index, it ->
				contentStr = contentStr + (index + 1).toString() + "." + it + "\n"
			}
			tvTitle.text = view.context.getString(R.string.im_update_introduction, versionInfo?.name)
			tvContent.text = contentStr
		}
		bubbleView.addView(view)
		// Must come after addView: the view was inflated with a null root, so its layoutParams are
		// only created when the bubble adds it.
		view.layoutParams.width = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 40)
		bubbleView.setOnClickListener {
			if (versionInfo != null && versionInfo.type == 1) {
				// The version check takes an Activity, so the row's own view context is cast to
				// one.
				VersionUtils.getInstance().checkVersion(holder.convertView.context as Activity, true)
			} else {
				context.startActivity<VersionListActivity>()
			}
		}
	}

	override fun getSummary(): String
		{
			return Utils.getContext().getString(R.string.im_version_update)
		}

	fun getVersionInfo(): MsgVersion? {
		var bean: MsgVersion? = null
		// Returns null when the body is empty or Gson throws; the exception is only printed.
		if (!TextUtils.isEmpty(message?.msg)) {
			try {
				val gson = JsonUtils.getDefaultGson()
				bean = gson.fromJson<MsgVersion>(message?.msg, MsgVersion::class.java)
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
		return bean
	}

}

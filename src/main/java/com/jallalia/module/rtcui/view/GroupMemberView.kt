/*
 * Builds its three children in code: the avatar filling the tile, the name along the bottom and
 * the status line centred on top. setMemberInfo sets the name and avatar. refreshMember is meant
 * for each member update: it reloads those only when a non-empty name differs, then sets the
 * status line and the avatar's opacity.
 */
package com.jallalia.module.rtcui.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.module.rtcui.R
import com.jallalia.module.rtcui.RtcMemberInfo
import com.jallalia.rtc.core.status.RtcMemberStatus

/**
 * One member's tile in the group call grid: avatar, name, and a line saying where the member is
 * (waiting to join, left); a member in the call shows no line and full colour.
 */
class GroupMemberView(context: Context) : FrameLayout(context) {

    private val mAvatar = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private val mName = label(Gravity.BOTTOM)
    private val mStatus = label(Gravity.CENTER)

    init {
        addView(mAvatar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(mName)
        addView(mStatus)
    }

    fun setMemberInfo(member: RtcMemberInfo) {
        mName.text = member.friendName
        ImageLoader.loadAvatar(member.icon, mAvatar)
    }

    fun refreshMember(member: RtcMemberInfo) {
        // A blank or unchanged name skips the avatar reload.
        if (member.friendName.isNotEmpty() && mName.text != member.friendName) setMemberInfo(member)
        when (member.rtcStatus) {
            RtcMemberStatus.WAITING -> showStatus(R.string.rtc_ui_member_waiting)
            RtcMemberStatus.DISCONNECTED -> showStatus(R.string.rtc_ui_member_left)
            RtcMemberStatus.CONNECTED -> {
                mStatus.visibility = GONE
                mAvatar.alpha = 1f
            }
        }
    }

    private fun showStatus(text: Int) {
        mStatus.setText(text)
        mStatus.visibility = VISIBLE
        // Half opacity marks a member who is not in the call; CONNECTED restores it to 1.
        mAvatar.alpha = 0.5f
    }

    /**
     * Each label spans the tile's width with wrapped height and is placed by the given gravity,
     * with its text centred and white at 12sp.
     */
    private fun label(gravity: Int) = TextView(context).apply {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity)
        this.gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        textSize = 12f
    }
}

/*
 * Requests Android runtime permissions from the current top activity through XXPermissions, one
 * denied permission per system prompt. The public request functions each choose a permission list
 * and a message, then call requestPermission. That function shows a card at the top of the screen
 * explaining the permission while the prompt is open. It records each denial in SPUtils under
 * "permission_denied" and clears the record on a grant. A permission with a stored denial skips
 * the prompt and goes straight to a bottom dialog that can open the system settings page.
 */
package com.jallalia.lib.utlis

import android.app.Activity
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.StringUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.OnPermissionInterceptor
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.jallalia.lib.R
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.utlis.SPUtils
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.delay

object PermissionHelper {
    /**
     * Builds the dialog text: the gray content, a blank line, then one bold black name per mapped
     * denied permission. If confirm is null, the confirm button opens the settings page; otherwise
     * the button runs only confirm.
     */
    private fun showPermissionTipDialog(
        activity: FragmentActivity,
        content: String,
        deniedPermissionList: List<String>,
        confirm: (() -> Unit)? = null,
    ) {
        val spanUtils = SpanUtils()
        spanUtils.append(content)
            .setForegroundColor(ColorUtils.getColor(R.color.gray_6d6f76))
            .append("\n")
            .append("\n")

        deniedPermissionList.forEach {
            val permissionNames =
                when (it) {
                    Permission.MANAGE_EXTERNAL_STORAGE -> StringUtils.getString(R.string.base_storage_permission)
                    Permission.READ_EXTERNAL_STORAGE -> StringUtils.getString(R.string.base_storage_permission)
                    Permission.WRITE_EXTERNAL_STORAGE -> StringUtils.getString(R.string.base_storage_permission)
                    Permission.READ_MEDIA_IMAGES -> StringUtils.getString(R.string.base_photo_permission)
                    Permission.READ_MEDIA_VIDEO -> StringUtils.getString(R.string.base_photo_permission)
                    Permission.CAMERA -> StringUtils.getString(R.string.base_camera_permission)
                    Permission.RECORD_AUDIO -> StringUtils.getString(R.string.base_record_permission)
                    else -> ""
                }

            // Names are removed as duplicates by searching the text built so far, including the
            // content. For [READ_MEDIA_IMAGES, READ_MEDIA_VIDEO], both map to the photo name, so
            // it is appended once. Unmapped permissions map to "" and add nothing.
            if (permissionNames.isNotEmpty() && !spanUtils.get().contains(permissionNames)) {
                spanUtils.append(permissionNames)
                    .setForegroundColor(ColorUtils.getColor(R.color.black))
                    .setBold()
            }
        }
        Mloger.d("showPermissionTipDialog----$deniedPermissionList---- -- ${spanUtils.get()} [onConfirm]$confirm")
        if (confirm == null) {
            ConfirmCancelDialog()
                .setTitle(StringUtils.getString(R.string.base_request_permission))
                .setContent(spanUtils.create())
                .setLayoutToBottom(true)
                .setConfirm(StringUtils.getString(R.string.base_go_kaiqi))
                .setConfirmListener {
                    // Opens the system permission settings for the same denied list shown in the
                    // text.
                    XXPermissions.startPermissionActivity(activity, deniedPermissionList)
                }.show(activity.supportFragmentManager)
        } else {
            ConfirmDialog()
                .setTitle(StringUtils.getString(R.string.base_request_permission))
                .setContent(spanUtils.create())
                .setLayoutToBottom(true)
                .setConfirm(StringUtils.getString(R.string.base_i_know))
                .setConfirmListener { confirm() }
                .show(activity.supportFragmentManager)
        }
    }

    /**
     * Gives the body text for the top tip. It follows the same grouping as the titles below, and
     * any permission not listed here gets an empty string.
     */
    private fun getPermissionDescription(permission: String): String =
        when (permission) {
            Permission.MANAGE_EXTERNAL_STORAGE ->
                StringUtils.getString(R.string.base_permission_storage_description)
            Permission.READ_EXTERNAL_STORAGE ->
                StringUtils.getString(R.string.base_permission_storage_description)
            Permission.WRITE_EXTERNAL_STORAGE ->
                StringUtils.getString(R.string.base_permission_storage_description)
            Permission.READ_MEDIA_IMAGES ->
                StringUtils.getString(R.string.base_permission_album_description)
            Permission.READ_MEDIA_VIDEO ->
                StringUtils.getString(R.string.base_permission_album_description)
            Permission.CAMERA ->
                StringUtils.getString(R.string.base_permission_camera_description)
            Permission.RECORD_AUDIO ->
                StringUtils.getString(R.string.base_permission_record_description)
            else -> ""
        }

    /**
     * Gives the heading for the top tip. Unlisted permissions, such as READ_PHONE_STATE, get an
     * empty heading.
     */
    private fun getPermissionTitle(permission: String): String =
        when (permission) {
            Permission.MANAGE_EXTERNAL_STORAGE ->
                StringUtils.getString(R.string.base_permission_storage_title)
            Permission.READ_EXTERNAL_STORAGE ->
                StringUtils.getString(R.string.base_permission_storage_title)
            Permission.WRITE_EXTERNAL_STORAGE ->
                StringUtils.getString(R.string.base_permission_storage_title)
            Permission.READ_MEDIA_IMAGES ->
                StringUtils.getString(R.string.base_permission_album_title)
            Permission.READ_MEDIA_VIDEO ->
                StringUtils.getString(R.string.base_permission_album_title)
            Permission.CAMERA ->
                StringUtils.getString(R.string.base_permission_camera_title)
            Permission.RECORD_AUDIO ->
                StringUtils.getString(R.string.base_permission_record_title)
            else -> ""
        }

    /**
     * Overlays a card on the activity's content root, pinned to the top with 16/50/16 dp margins,
     * and returns the card. Keep the returned view, because removePersistentTopTip needs this
     * exact card to take the overlay off.
     */
    internal fun showPersistentTopTip(
        activity: FragmentActivity,
        permission: String,
    ): View {
        val rootView = activity.window.decorView.findViewById<ViewGroup>(android.R.id.content)
        val cardView = CardView(activity).apply {
            setBackgroundResource(R.drawable.rect_white_gray_8dp)
            cardElevation = activity.resources.getDimension(R.dimen.dp_4)
        }

        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
        )
        layoutParams.gravity = android.view.Gravity.TOP
        layoutParams.setMargins(
            activity.resources.getDimensionPixelSize(R.dimen.dp_16),
            activity.resources.getDimensionPixelSize(R.dimen.dp_50),
            activity.resources.getDimensionPixelSize(R.dimen.dp_16),
            0,
        )

        // 加载布局
        val tipView = LayoutInflater.from(activity).inflate(R.layout.dialog_top_tips, cardView, false)
        val tvTitle = tipView.findViewById<TextView>(R.id.tv_title)
        val tvContent = tipView.findViewById<TextView>(R.id.tv_content)

        // 设置文本
        tvTitle.text = getPermissionTitle(permission)
        tvContent.text = getPermissionDescription(permission)

        // 添加到CardView
        cardView.addView(tipView)

        // Only the card is added to the root; tipView hangs inside it. That is why the card, not
        // tipView, is returned for removal.
        rootView.addView(cardView, layoutParams)
        Mloger.d("显示顶部权限提示: $permission")
        return cardView
    }

    /**
     * A null tipView means the interceptor never showed a tip, so there is nothing to remove.
     * Errors during removal are logged and not thrown.
     */
    internal fun removePersistentTopTip(
        activity: Activity,
        tipView: View?,
    ) {
        if (tipView == null) return
        try {
            val rootView = activity.window.decorView.findViewById<ViewGroup>(android.R.id.content)
            rootView.removeView(tipView)
            Mloger.d("移除顶部权限提示")
        } catch (e: Exception) {
            Mloger.e("移除顶部提示视图错误: ${e.message}")
        }
    }

    /**
     * Returns true only when every permission is already granted at call time. In that case
     * onGranted runs synchronously. In every other case it returns false, and the outcome arrives
     * later through onGranted or onDenied. For example, CAMERA and RECORD_AUDIO, both ungranted:
     * CAMERA is asked first, and a grant leaves [RECORD_AUDIO], which the recursive call asks
     * next. A second grant empties the list, so onGranted runs after 100 ms.
     */
    private fun requestPermission(
        content: String,
        permissions: List<String>,
        onGranted: (() -> Unit)? = null,
        onDenied: (() -> Unit)? = null,
    ): Boolean {
        // The top activity must be a FragmentActivity, or this cast throws. The dialogs also need
        // its supportFragmentManager.
        val activity = ActivityUtils.getTopActivity() as FragmentActivity
        val allPermissionGranted = XXPermissions.isGranted(activity, permissions)
        Mloger.d("[requestPermission]allPermissionGranted：$allPermissionGranted [permissions]$permissions")
        if (allPermissionGranted) {
            onGranted?.invoke()
            return true
        }
        // This list is mutable because the grant callback removes the permission it just got and
        // passes the rest to the next round.
        val deniedPermissionList = XXPermissions.getDenied(activity, permissions).toMutableList()
        Mloger.d("[requestPermission]deniedPermissions：$deniedPermissionList")
        // The list is non-empty here because not all permissions were granted. Only this first one
        // is asked in this round.
        val thisPermission = deniedPermissionList.first()
        Mloger.d("[requestPermission]$thisPermission")

        // A stored denial skips the system prompt. onDenied runs before the dialog is shown. In
        // this file the record is cleared only from onGranted below.
        if (isPermissionPreviouslyDenied(thisPermission)) {
            onDenied?.invoke()
            Mloger.d("[requestPermission] 权限 $thisPermission 曾被拒绝，直接显示提示对话框")
            showPermissionTipDialog(activity, content, listOf(thisPermission))
            return false
        }

        // This holder is shared by the interceptor and the callback. It stays null if the request
        // never launches.
        var textView: View? = null

        XXPermissions
            .with(activity)
            .permission(thisPermission)
            .interceptor(
                object : OnPermissionInterceptor {
                    // 发起申请时在顶部显示权限用途说明
                    override fun launchPermissionRequest(
                        launchActivity: Activity,
                        allPermissions: List<String>,
                        callback: OnPermissionCallback?,
                    ) {
                        // The tip is added before the system prompt is launched, so it is visible
                        // while the prompt is open.
                        textView = showPersistentTopTip(activity, thisPermission)
                        super.launchPermissionRequest(launchActivity, allPermissions, callback)
                    }
                },
            ).request(
                object : OnPermissionCallback {
                    override fun onGranted(
                        permissions: List<String>,
                        allGranted: Boolean,
                    ) {
                        // The tip is removed first, whatever the outcome of the grant.
                        removePersistentTopTip(activity, textView)
                        // Clears any stored denial for each granted permission, so later requests
                        // show the system prompt again.
                        permissions.forEach { clearPermissionDenied(it) }
                        // When allGranted is false, nothing further happens here and neither
                        // callback runs.
                        if (allGranted) {
                            deniedPermissionList.remove(thisPermission)
                            // The follow-up runs inside mLaunch(mMain) because delay below is a
                            // suspend function and needs a coroutine.
                            mLaunch(mMain) {
                                if (deniedPermissionList.isNotEmpty()) {
                                    // Re-enters with the remaining denied permissions, so each
                                    // permission gets its own prompt and top tip in turn. The
                                    // recursive call receives both onGranted and onDenied.
                                    requestPermission(content, deniedPermissionList, onGranted, onDenied)
                                } else {
                                    // onGranted runs only after the last remaining permission is
                                    // granted, after a 100 ms wait.
                                    delay(100)
                                    onGranted?.invoke()
                                }
                            }
                        }
                    }

                    override fun onDenied(
                        permissions: List<String>,
                        doNotAskAgain: Boolean,
                    ) {
                        Mloger.d("onDenied----[permissions]$permissions---- -- [doNotAskAgain]$doNotAskAgain")
                        removePersistentTopTip(activity, textView)
                        // Records every permission denied in this round. Asking for it again will
                        // then go straight to the settings dialog, not the system prompt.
                        permissions.forEach { savePermissionDenied(it) }
                        onDenied?.invoke()
                        // The dialog lists the permissions XXPermissions reported as denied, not
                        // the original list.
                        showPermissionTipDialog(activity, content, permissions)
                    }
                },
            )
        // The request is still pending, so the result will come through the callbacks.
        return false
    }

    /**
     * Reads the boolean stored under the permission string in "permission_denied". It is false
     * when no record exists.
     */
    private fun isPermissionPreviouslyDenied(permission: String): Boolean {
        val isDenied = SPUtils.get("permission_denied", permission, false)
        Mloger.d("[isPermissionPreviouslyDenied] $permission: $isDenied")
        return isDenied
    }

    /**
     * Marks a permission as denied so isPermissionPreviouslyDenied returns true for it.
     */
    internal fun savePermissionDenied(permission: String) {
        SPUtils.put("permission_denied", permission, true)
        Mloger.d("[savePermissionDenied] 已记录被拒绝的权限: $permission")
    }

    /**
     * Stores false instead of deleting the key. Either way, isPermissionPreviouslyDenied reads it
     * as not denied.
     */
    internal fun clearPermissionDenied(permission: String) {
        SPUtils.put("permission_denied", permission, false)
        Mloger.d("[clearPermissionDenied] 已清除权限拒绝记录: $permission")
    }

    /**
     * Asks for up to four permissions in turn, one prompt per ungranted one. There is no onDenied,
     * so a denial shows only the dialog.
     */
    fun requestVideoCameraPermission(onGranted: (() -> Unit)? = null): Boolean =
        requestPermission(
            permissions = listOf(
                Permission.CAMERA,
                Permission.READ_MEDIA_IMAGES,
                Permission.READ_MEDIA_VIDEO,
                Permission.RECORD_AUDIO,
            ),
            content = StringUtils.getString(R.string.base_need_permission_to_use_camera),
            onGranted = onGranted,
        )

    /**
     * A non-null title replaces the default camera message in both the dialog and its text.
     */
    fun requestImageCameraPermission(
        title: String? = null,
        onGranted: (() -> Unit)? = null,
    ): Boolean =
        requestPermission(
            permissions = listOf(
                Permission.CAMERA,
                Permission.READ_MEDIA_IMAGES,
            ),
            content = title ?: StringUtils.getString(R.string.base_need_permission_to_use_camera),
            onGranted = onGranted,
        )

    /**
     * Uses the same permissions and message as requestImageCameraPermission, without the title
     * override.
     */
    fun requestQrCodeCameraPermission(onGranted: (() -> Unit)? = null): Boolean =
        requestPermission(
            permissions = listOf(
                Permission.CAMERA,
                Permission.READ_MEDIA_IMAGES,
            ),
            content = StringUtils.getString(R.string.base_need_permission_to_use_camera),
            onGranted = onGranted,
        )

    /**
     * A non-null title replaces the default album message.
     */
    fun requestAlbumPermission(
        title: String? = null,
        onGranted: (() -> Unit)? = null,
    ): Boolean =
        requestPermission(
            permissions = listOf(
                Permission.READ_MEDIA_IMAGES,
                Permission.READ_MEDIA_VIDEO,
            ),
            content = title ?: StringUtils.getString(R.string.base_need_permission_to_use_album),
            onGranted = onGranted,
        )

    /**
     * One of the request functions that forwards onDenied, so callers can react to a refusal.
     */
    fun requestRecordPermission(
        onGranted: (() -> Unit)? = null,
        onDenied: (() -> Unit)? = null,
    ): Boolean =
        requestPermission(
            permissions = listOf(Permission.RECORD_AUDIO),
            content = StringUtils.getString(R.string.base_need_permission_to_use_record),
            onGranted = onGranted,
            onDenied = onDenied,
        )

    /**
     * Asks CAMERA first, then RECORD_AUDIO, because the denied list keeps this order.
     */
    fun requestCameraAudioPermission(
        onGranted: (() -> Unit)? = null,
        onDenied: (() -> Unit)? = null,
    ): Boolean =
        requestPermission(
            permissions = listOf(
                Permission.CAMERA,
                Permission.RECORD_AUDIO,
            ),
            content = StringUtils.getString(R.string.base_need_permission_to_use_camera),
            onGranted = onGranted,
            onDenied = onDenied,
        )

    /**
     * Asks only MANAGE_EXTERNAL_STORAGE, which maps to the storage title, description and dialog
     * name.
     */
    fun requestStoragePermission(onGranted: (() -> Unit)? = null): Boolean =
        requestPermission(
            permissions = listOf(Permission.MANAGE_EXTERNAL_STORAGE),
            content = StringUtils.getString(R.string.base_need_permission_to_use_storage),
            onGranted = onGranted,
        )

    /**
     * Below Android 11 (API 30), this reports success at once without asking. From API 30 on, it
     * asks READ_PHONE_STATE with the storage message. Because READ_PHONE_STATE has no mapping, the
     * top tip shows empty texts and the dialog adds no permission name.
     */
    fun requestPhoneState(
        onGranted: (() -> Unit)? = null,
        onDenied: (() -> Unit)? = null,
    ): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            onGranted?.invoke()
            return true
        }
        return requestPermission(
            permissions = listOf(Permission.READ_PHONE_STATE),
            content = StringUtils.getString(R.string.base_need_permission_to_use_storage),
            onGranted = onGranted,
            onDenied = onDenied,
        )
    }
}

/*
 * Composes one message and sends it to a fixed set of contacts whose display names and
 * comma-separated ids arrive as intent extras. Text and voice come from the chat input. A contact
 * card comes from a friend picker, and an image or MP4 video from the album picker or the video
 * recorder; picker results return through onActivityResult. Every send path wraps its body as JSON
 * in a BeanGSMessage, together with names, ids and an element type, and passes it to sendGS.
 * sendGS shows a progress dialog, hands the message to GroupSendManager, reacts to the status
 * codes it reports and finishes the screen once the send is reported done.
 */
package com.jallalia.im.group_assistant.ui

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.MotionEvent
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.jallalia.im.basic.bean.MsgCard
import com.jallalia.im.basic.bean.MsgImage
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.im.basic.bean.MsgVoice
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.group_assistant.R
import com.jallalia.im.group_assistant.bean.BeanCloseSelect
import com.jallalia.im.group_assistant.bean.BeanGSMessage
import com.jallalia.im.group_assistant.utils.GroupSendManager
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraUrl
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.showSendSucceseShort
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.sticket.ui.editPath
import com.jallalia.lib.sticket.ui.finalPath
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.ui.chat.BaseGroupSendActivity
import com.jallalia.module.im.ui.chat.VideoRecorderActivity
import com.jallalia.module.im.ui.chat.view.ChatBottomView
import com.jallalia.module.im.ui.friends.SelectFriendsActivity
import com.jallalia.module.im.utils.MsgImageUtil
import com.jallalia.module.im.widget.chat.chatinput.WeChatInput
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.image.ImageInfo
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.imagepicker.AlbumPicker
import com.tencent.mars.xlog.Mloger
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class GroupSendActivity : BaseGroupSendActivity() {

    companion object {
        /**
         * Codes used with onActivityResult; 0x111 is 273, so it differs from the card code 111 and
         * the video code 2222.
         */
        const val RESULT_TYPE_PICTURE = 0x111
        const val RESULT_TYPE_CARD = 111
        const val RESULT_TYPE_VIDEO = 2222


        /**
         * names is shown as given and ids is split on commas to count recipients, so both strings
         * should describe the same contacts.
         */
        fun go(context: Activity, names: String, ids: String) {
            context.startActivity<GroupSendActivity>("extraData" to names, "extraValue" to ids)
        }

    }


    /**
     * The bottom panel and input bar are bound in initUI, and ids and names are read there too, so
     * none of these four lateinit fields may be touched before initUI runs.
     */
    lateinit var flt_chat: ChatBottomView
    lateinit var chatInput: WeChatInput
    lateinit var ids: String
    lateinit var names: String

    override fun getContentViewId(): Int = R.layout.activity_group_send
    override fun isUmengStatistics(): Boolean = true
    override fun slidView() {}
    override fun startEnter() {}

    override fun initUI() {

        // Both casts assume go() supplied the extras as strings; a missing extra makes the cast
        // throw.
        names = intent.getExtraData() as String
        ids = intent.getExtraValue() as String


        // The recipient count is the number of comma-separated parts of ids, e.g. "7,8,9" gives 3;
        // an empty ids string still splits into one part.
        findViewById<TextView>(R.id.tv_number).text = getString(R.string.im_group_send_number_friend, ids.split(",").size.toString())
        findViewById<TextView>(R.id.tv_friends).text = names
        flt_chat = findViewById(R.id.flt_chat)
        chatInput = findViewById(R.id.chatInput)
        chatInput.setChatListener(this)
        initChat()
        // Registering the bottom panel as a lifecycle observer lets it receive this activity's
        // lifecycle events.
        flt_chat?.apply {
            lifecycle.addObserver(this)
        }
        // A touch that starts on the scroll area collapses the input panel; returning false leaves
        // the event to the scroll view, so scrolling still works.
        findViewById<NestedScrollView>(R.id.nestedScrollView).setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                setInputModeNone()
            }
            false
        }

    }


    /**
     * 初始化
     */
    private fun initChat() {
        if (flt_chat != null) {
            // Binds the bottom panel to the group-send conversation type with an id of zero.
            flt_chat.setChatData(-0L, IMConversationType.GroupSend)
        }
    }


    override fun initViewClick() {

        // Keyboard visibility and height reported by the action bar are forwarded so the input can
        // adjust to the keyboard.
        findViewById<CusActionBar>(R.id.cusActionBar).setOnKeyboardListener { isKeyboardShow, height ->
            chatInput.onKeyboardPop(isKeyboardShow, height)
        }

        // Click handling of the bottom panel relies on flt_chat having been bound in initUI.
        flt_chat.initClickView()

    }

    private fun setInputModeNone() {
        flt_chat.setInputModeNone()
    }


    // -------------- ActivityResult -------------
    /**
     * 发送名片
     */
    override fun sendCard() {
        startActivityForResult<SelectFriendsActivity>(RESULT_TYPE_CARD)
    }

    /**
     * 发送文本消息
     */
    override fun sendText() {
        // The current input is sent exactly as read, with no trimming or empty check here, and the
        // field is cleared afterwards.
        val message = chatInput.text
        this.sendText(message)
        chatInput.text = ""
    }

    /**
     * 发送图片
     */
    override fun sendImage(hasImage: Boolean) {
        // Lets the user pick a single image or video, with an original-size toggle, compression
        // into the image cache path, editing and preview. The result comes back in
        // onActivityResult as RESULT_OK with request code RESULT_TYPE_PICTURE.
        AlbumPicker.Builder(this)
                .maxNum(1)
                .pickVideo(true)
                .isOriginalControl(true)
                .enableCompress(true)
                .compressSavePath(SDCacheHelper.getInstance().imagePath)
                .enableEdit(true)
                .enablePreview(true)
                .filterFileSize(100)
                .requestCode(RESULT_TYPE_PICTURE)
                .pick()

    }

    /**
     * 发送视频
     */
    override fun sendVideo() {
        Mloger.e("----------sendVideo()")
        // The recorder's result is expected back with result code RESULT_TYPE_VIDEO.
        startActivityForResult<VideoRecorderActivity>(RESULT_TYPE_VIDEO)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Dispatch is on resultCode first. The picture and video constants are matched as result
        // codes, and only a RESULT_OK result is then split by requestCode for the card and album
        // pickers.
        when (resultCode) {
            RESULT_TYPE_PICTURE -> {
                val data = data?.getExtraData()
                // Only an ImageInfo extra produces a message, with its original flag fixed to
                // false; anything else is ignored.
                val imageBean = if (data is ImageInfo) data else null

                imageBean?.apply {
                    sendImage(MsgImage(imgPath, width, height, size, false.toInt()))
                }
            }
            RESULT_TYPE_VIDEO -> {
                // Expects a String url extra and an Int duration extra; both casts throw if an
                // extra is missing or has another type. The third MsgVideo argument is left empty.
                val url = data?.getExtraUrl() as String
                val duration = data!!.getExtraValue() as Int
                sendVideo(MsgVideo(url, duration, ""))
            }
            Activity.RESULT_OK -> when (requestCode) {
                RESULT_TYPE_CARD -> {
                    val data = data?.getExtraData()
                    // Only a ContactEntity extra is sent as a card; a missing or different extra
                    // does nothing.
                    val contactEntity = if (data is ContactEntity) data else null

                    contactEntity?.apply {
                        sendCard(contactEntity)
                    }
                }
                RESULT_TYPE_PICTURE -> {
                    // Parsing and classifying the selection runs on the mDefault dispatcher;
                    // sendGS switches back to the main dispatcher before touching any UI.
                    mLaunchJob(mDefault) {
                        val selectList = PictureSelector.obtainMultipleResult(data)
                        Mloger.d("selectList = ${selectList.size}")
                        // This loop only logs each selected item and changes no state.
                        selectList.forEach {
                            Mloger.i("是否压缩:${it.isCompressed}")
                            Mloger.i("压缩:${it.compressPath}")
                            Mloger.i("原图:${it.path}")
                            Mloger.i("是否裁剪:${it.isCut}")
                            Mloger.i("裁剪:${it.cutPath}")
                            Mloger.i("是否开启原图:${it.isOriginal}")
                            Mloger.i("原图路径:${it.originalPath}")
                            Mloger.i("图片编辑图片:${it.editPath}")
                            Mloger.i("Android Q 特有Path:${it.androidQToPath}")
                        }
                        //原图标识
                        val original = data?.getBooleanExtra("isOriginal", false) ?: false
                        val listImages = ArrayList<MsgImage>()
                        val listVideos = ArrayList<MsgVideo>()
                        selectList.forEach media@{
                            // A null mime type becomes an empty string and so matches neither
                            // branch below, which drops that item.
                            val mimeType = it.mimeType?.toLowerCase() ?: ""
                            Mloger.i(mimeType)
                            Mloger.d("视频内容   $it")
                            when {
                                // Images use the picker's finalPath and the original flag, and
                                // their orientation is corrected before they are queued.
                                mimeType.startsWith("image") -> //图片
                                    listImages.add(
                                        MsgImage(
                                            it.finalPath,
                                            it.width,
                                            it.height,
                                            it.size,
                                            original.toInt()
                                        ).also { img -> MsgImageUtil.changeOrientation(img) })
                                // Only the exact type video/mp4 is accepted, so other video types
                                // are dropped. From Android Q (API 29) androidQToPath replaces
                                // finalPath, and the duration is narrowed to Int.
                                mimeType == "video/mp4" -> //视频
                                    listVideos.add(
                                        MsgVideo(
                                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) it.androidQToPath else it.finalPath,
                                            it.duration.toInt(),
                                            ""
                                        )
                                    )
                            }
                        }

                        // At most one message is sent, and an image wins over any video; e.g. a
                        // selection of one video and two images sends only the first image.
                        if (listImages.size>0){
                            sendImage(listImages[0])
                        }else if (listVideos.size>0){
                            sendVideo(listVideos[0])
                        }
                        listImages.clear()
                        listVideos.clear()
                    }
                }
            }
        }
    }
    // -------------- ActivityResult -------------

    //-------------- 发送消息 -------------

    override fun sendText(str: String) {
        Mloger.e("----------sendText()----str==$str")
        val msgText = MsgText(str)
        // Every send method builds BeanGSMessage the same way: false, false, the body JSON, 0, 0,
        // names, ids, 0 and the element type. Only the JSON and the type differ between methods.
        sendGS(BeanGSMessage(false,false,JsonUtils.getJsonStr(msgText),0,0,names,ids,0,IMElemType.TextNew.type))
    }

    override fun sendVoice(duration: Long, filePath: String, txt: String) {
        Mloger.e("----------sendVoice(duration: Long, filePath: String, txt: String)----duration==$duration----filePath==$filePath----txt==$txt")
        // txt is passed by name, so any other MsgVoice parameters keep their defaults.
        val msgVoice = MsgVoice(filePath, duration, txt = txt)
        sendGS(BeanGSMessage(false,false,JsonUtils.getJsonStr(msgVoice),0,0,names,ids,0,IMElemType.VoiceNew.type))
    }

    private fun sendCard(contact: ContactEntity) {
        Mloger.e("----------sendCard(contact: ContactEntity)----contact==$contact")
        // Copies the selected contact's id, nickname, icon, account, number type and
        // concealed-account value into the card body.
        val msgCard = MsgCard(
            contact.friendId,
            contact.nickName,
            contact.icon,
            contact.account,
            contact.numberType,
            contact.concealAccount
        )
        sendGS(BeanGSMessage(false,false,JsonUtils.getJsonStr(msgCard),0,0,names,ids,0,IMElemType.Card.type))
    }

    private fun sendImage(msgImage: MsgImage) {
        Mloger.e("----------sendImage(msgImage: MsgImage)----msgImage==$msgImage")
        sendGS(BeanGSMessage(false,false,JsonUtils.getJsonStr(msgImage),0,0,names,ids,0,IMElemType.ImageNew.type))
    }

    fun sendVideo( msgVideo: MsgVideo) {
        Mloger.e("----------sendVideo()----msgVideo==$msgVideo")
        sendGS(BeanGSMessage(false,false,JsonUtils.getJsonStr(msgVideo),0,0,names,ids,0,IMElemType.Video.type))
    }

    private fun sendGS(gsMessage: BeanGSMessage) {
        // Runs on the main dispatcher. The keyboard is hidden first, so the dialog appears only
        // after it has had 500 ms to close.
        mLaunchJob(mMain) {
            chatInput.hideKeyboard()
            mDelay(500)
            // The shared dialog cannot be cancelled from outside. It stays up until a 201 or an
            // error status dismisses it; a 200 status only changes its text.
            ProgressDialog.getInstance()
                .setContent(getString(R.string.im_gs_dialog_create))
                .setOutCancel(false)
                .show(mActivity)
            // Each reported result is dispatched again onto the main dispatcher before it updates
            // the dialog, posts events or finishes the activity.
            GroupSendManager.getInstance().uploadMessage(gsMessage){
               Mloger.d("发送结果--------------------$it")
               mLaunchJob(mMain) {
                    when (it.code) {
                        // A 200 status keeps the screen open and only switches the dialog text to
                        // the sending message.
                        200 -> {
                            ProgressDialog.getInstance()
                                .refreshContent(getString(R.string.im_gs_dialog_sending))
                        }
                        201 -> {
                            //关闭选择页面
                            Mloger.d("已发送--------------------")
                            // A 201 status tells the selection screens to close and waits 500 ms
                            // before dismissing the dialog. It then shows a toast, posts any
                            // returned data so the conversation can show the message, and
                            // finishes.
                            EventBusUtils.post(BeanCloseSelect())
                            mDelay(500)
                            ProgressDialog.getInstance().dismiss()
                            ToastUtil.showSendSucceseShort(getString(R.string.base_sended))
                            if (it.data!=null){
                                //返显到会话
                                EventBusUtils.post(it.data)
                            }
                            finish()
                        }

                        else -> {
                            // Any other code dismisses the dialog after 500 ms and shows the
                            // returned message as a long toast; the screen stays open.
                            mDelay(500)
                            ProgressDialog.getInstance().dismiss()
                            ToastUtil.showLong(it.msg)

                        }
                    }
                }


            }
        }

    }

//-------------- 发送消息 -------------


    override fun initEventAndData() {

    }



}

package com.jallalia.module.im.widget.chat.chatinput

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaRecorder
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.widget.doOnTextChanged
import com.jallalia.module.im.R
import com.jallalia.lib.extend.gone
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.module.im.widget.chat.ChatView
import com.jallalia.utlis.KeyBoardUtils
import java.io.File

/**
 * The chat's input row: the hold-to-talk button, the text box, the emoji and more buttons (the
 * panel below, ChatBottomView, opens them) and send. Send, a recording and an "@" typed go to the
 * ChatView set.
 */
class WeChatInput @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private var listener: ChatView? = null
    private var recorder: MediaRecorder? = null
    private var recordFile: File? = null
    private var recordStart = 0L

    init {
        LayoutInflater.from(context).inflate(R.layout.view_chat_input, this)
    }

    private val input: EditText get() = findViewById(R.id.et_chat_input)

    /** The typed text; once it is set, the cursor stands at its end, so what is typed next follows it. */
    var text: String
        get() = input.text.toString()
        set(value) {
            input.setText(value)
            input.setSelection(value.length)
        }

    /** Send and a finished recording go to listener. */
    @SuppressLint("ClickableViewAccessibility")
    fun setChatListener(listener: ChatView) {
        this.listener = listener
        findViewById<android.view.View>(R.id.btn_send).setOnClickListener { listener.sendText() }
        // an "@" typed may open the pick of members to mention
        input.doOnTextChanged { text, start, _, count -> if (count == 1 && text?.get(start) == '@') listener.startSelectAit(start == 0) }
        findViewById<android.view.View>(R.id.btn_voice).setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> startRecord()
                MotionEvent.ACTION_UP -> stopRecord(true)
                MotionEvent.ACTION_CANCEL -> stopRecord(false)
            }
            true
        }
    }

    /** Puts s in the text at the cursor (an emoji from the panel). */
    fun insert(s: String) {
        input.text.replace(input.selectionStart.coerceAtLeast(0), input.selectionEnd.coerceAtLeast(0), s)
    }

    /** Deletes the character before the cursor (the emoji panel's delete). */
    fun deleteBefore() {
        val end = input.selectionStart.coerceAtLeast(0)
        if (end > 0) input.text.delete(Character.offsetByCodePoints(input.text, end, -1), end)
    }

    fun hideKeyboard() = KeyBoardUtils.hideSoftInput(input)

    /** The keyboard came up (or went): the text box takes the focus while it is up. */
    fun onKeyboardPop(isKeyboardShow: Boolean, height: Int) {
        if (isKeyboardShow) input.requestFocus() else input.clearFocus()
    }

    /**
     * Hides the input, then calls onHidden (e.g. to show a bar in its place).
     */
    fun onHideViewListener(onHidden: () -> Unit) {
        gone()
        onHidden()
    }

    private fun startRecord() {
        val file = File(SDCacheHelper.getInstance().getVoicePathByFileName("${System.currentTimeMillis()}.aac"))
        file.parentFile?.mkdirs()
        val created = MediaRecorder()
        recorder = try {
            created.apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(file.path)
                prepare()
                start()
            }
        } catch (e: Exception) {
            created.release()
            null
        }
        recordFile = file
        recordStart = SystemClock.elapsedRealtime()
    }

    /** Ends the recording; a kept one that was recorded goes to the listener. */
    private fun stopRecord(keep: Boolean) {
        val rec = recorder ?: return
        recorder = null
        val recorded = try {
            rec.stop()
            true
        } catch (e: Exception) {
            false
        } finally {
            rec.release()
        }
        val file = recordFile ?: return
        if (keep && recorded) listener?.sendVoice(SystemClock.elapsedRealtime() - recordStart, file.path, "")
        else file.delete()
    }
}

package com.jallalia.entry.ui

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.jallalia.entry.R
import com.jallalia.lib.im.websocket.mo.EventWsResponse
import com.jallalia.lib.im.websocket.send.CommonSendManager
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.ToastUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The user's real-name check (/mine/real_name): the name and identity number go to the server
 * over the IM websocket; once it accepts them the user counts as verified (UserInfoUtils.isReadAuth).
 */
class RealNameActivity : AppCompatActivity() {

    private var mSeq = 0L
    private var mName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_real_name)
        EventBusUtils.register(this)
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            mName = findViewById<EditText>(R.id.et_real_name).text.toString().trim()
            val identity = findViewById<EditText>(R.id.et_identity).text.toString().trim()
            if (mName.isEmpty() || identity.isEmpty()) return@setOnClickListener ToastUtil.showShort(getString(R.string.real_name_input_hint))
            // the frame's seq has 4 bytes: a small number, one up per try
            mSeq = (if (mSeq == 0L) java.util.Random().nextInt(10000).toLong() else mSeq) + 1
            if (!CommonSendManager.sendRealNameAuth(mSeq, identity, mName)) ToastUtil.showShort(getString(R.string.txt_net_error))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventWsResponse) {
        // answers to other requests are not this screen's
        if (event.seq != mSeq) return
        if (event.code == 200) {
            UserInfoUtils.getInstance().saveReadAuthStatus(true, mName)
            ToastUtil.showShort(getString(R.string.real_name_done))
            finish()
        } else {
            ToastUtil.showShort(event.msg.ifEmpty { getString(R.string.txt_net_error) })
        }
    }

    override fun onDestroy() {
        EventBusUtils.unregister(this)
        super.onDestroy()
    }
}

package com.jallalia.start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.jallalia.TestBackend
import com.jallalia.entry.R
import com.jallalia.entry.ui.LoginActivity
import com.jallalia.entry.ui.MainActivity
import com.jallalia.entry.ui.SplashActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The program's start (README, "Start"): the backend stand-in, then the app from the launcher as a
 * user opens it: the privacy dialog is agreed to, the demo user a7 signs in on the stand-in's tenant
 * (server id 10001), and the main screen shows. Each screen's texts are printed and its picture saved
 * under target/screenshots/.
 * Run with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val server = TestBackend.start()
        try {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            var dialog: DialogFragment? = null
            TestBackend.waitFor {
                dialog = splash.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull()
                dialog?.dialog != null
            }
            show("splash", splash, dialog!!.dialog!!.window!!.decorView)
            dialog!!.dialog!!.findViewById<View>(R.id.tv_agree).performClick()

            val login = open(TestBackend.waitForStarted(LoginActivity::class.java), LoginActivity::class.java)
            login.findViewById<EditText>(R.id.et_server_id)!!.setText("10001")
            login.findViewById<EditText>(R.id.et_account)!!.setText("a7")
            login.findViewById<EditText>(R.id.et_password)!!.setText("pw7")
            show("login", login, login.window.decorView)
            login.findViewById<View>(R.id.btn_login)!!.performClick()

            val main = open(TestBackend.waitForStarted(MainActivity::class.java), MainActivity::class.java)
            show("main", main, main.window.decorView)
        } finally {
            server.stop()
        }
    }

    private fun <T : Activity> open(intent: android.content.Intent, cls: Class<T>): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** Prints the texts that the screen shows and saves its picture. */
    private fun show(name: String, activity: FragmentActivity, root: View) {
        TestBackend.waitFor { root.width > 0 }
        val texts = mutableListOf<String>()
        collect(root, texts)
        println("== $name (${activity.javaClass.simpleName}): ${texts.joinToString(" | ")}")
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/screenshots/$name.png")
        out.parentFile!!.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   picture: ${out.path}")
    }

    private fun collect(view: View, texts: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) {
            val text = view.text?.toString().orEmpty().ifEmpty { view.hint?.toString().orEmpty() }
            if (text.isNotBlank()) texts.add(text)
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }
}

/*
 * Shows a mail that arrives in the intent extras. Its send time becomes the action bar subtitle
 * and its title the bar title. Its HTML content is wrapped in a fixed page and loaded into a web
 * view. Once the page finishes loading, an injected script routes each image click to a JavaScript
 * bridge, which opens the image source in the media screen. The web view is destroyed along with
 * the activity.
 */
package com.jallalia.lib.red.ui.mail

import android.view.Gravity
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import androidx.core.view.GravityCompat
import com.jallalia.lib.api.bean.BeanDBMail
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.X5WebView
import com.jallalia.lib.red.R
import com.jallalia.lib.widget.CusAppActionLayout
import com.jallalia.module.open.utils.WebUtils
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger
import android.webkit.WebView
import android.webkit.WebViewClient
import java.text.SimpleDateFormat
import java.util.Locale

class MailDetailActivity : BaseActivity() {

    override fun getContentViewId(): Int = R.layout.activity_mail_detail

    override fun initEventAndData() {
        val mail: BeanDBMail? = intent.getExtraData() as? BeanDBMail
        if (mail == null) {
            finish()
        }
        // A missing send time falls back to 0 before it is formatted with the device's default
        // locale.
        val time = TimeUtils.millis2String(mail?.send_time ?: 0, SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()))
        val subtitle = findViewById<CusAppActionLayout>(R.id.caal).subtitle
        subtitle.text = time
        subtitle.visible()
        // The subtitle's alpha follows the value the bar reports, so the subtitle fades together
        // with the bar.
        findViewById<CusAppActionLayout>(R.id.caal).setAlphaListener {
            findViewById<CusAppActionLayout>(R.id.caal).subtitle.alpha = it
        }
        // The cast requires the subtitle's parent to be a FrameLayout; the subtitle is pinned to
        // the bottom start edge with a 32 dp start margin.
        val params = subtitle.layoutParams as FrameLayout.LayoutParams
        params.gravity = (GravityCompat.START or Gravity.BOTTOM)
        params.marginStart = DensityUtil.dp2px(getMActivity(), 32)
        findViewById<CusAppActionLayout>(R.id.caal).setTitleText(mail?.title)
        // A null title or null content becomes an empty string. The content is inserted without
        // escaping, so its own HTML renders, and the img rule keeps images within the page width.
        val content = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n" +
                "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
                "<head>\n" +
                "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\" />\n" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n" +
                "<title>" + (mail?.title ?: "") + "</title>\n"+
                "<style type=\"text/css\"> \n" +
                "img{max-width:100% }\n" +
                "</style>\n" +
                "<head>\n" +
                "<body style=\"overflow-x:hidden;\">\n" +
                "<div style=\"width:100%; height:auto;left:0px; top:0px;\">"+
                (mail?.content ?: "") + "\n"+
                "</div>\n" +
                "</body>\n" +
                "</html>"
        Mloger.e("------content==${mail?.content}")
        findViewById<X5WebView>(R.id.tv_content).loadDataWithBaseURL(null, content, "text/html", "UTF-8", null)

        // This name must match window.imagelistener in the script that addImageClickListener
        // injects.
        findViewById<X5WebView>(R.id.tv_content).addJavascriptInterface(MJavascriptInterface(), "imagelistener");
        findViewById<X5WebView>(R.id.tv_content).webViewClient = object :WebViewClient(){
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                Mloger.d("----------url==$url")
                // Each navigation is passed to WebUtils with the URL as both arguments, and the
                // boolean it returns decides whether the web view skips loading that URL itself.
                return WebUtils.disWebUrlLoading(getMActivity(), url, url)
            }
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                addImageClickListener(view) //待网页加载完全后设置图片点击的监听方法
            }

            // This runs only after the page has finished loading, because images not yet in the
            // DOM would get no handler; each img then sends its src to the bridge.
            private fun addImageClickListener(view: WebView?) {
                view?.loadUrl("javascript:(function(){" +
                        "var objs = document.getElementsByTagName(\"img\"); " +
                        "for(var i=0;i<objs.length;i++) " +
                        "{ " +
                        "objs[i].onclick=function()  " +
                        "{   " +
                        "window.imagelistener.openImage(this.src);  " +
                        "} " +
                        "}" +
                        "})()")
            }
        }
    }

    class MJavascriptInterface {
        @JavascriptInterface
        fun openImage(img: String) {
            Mloger.e("----openImage-----img==$img")
            AroUtils.goMediaActivity(img, null, 0, false, null, false, false, false)
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        findViewById<X5WebView>(R.id.tv_content).destroy()
    }

}

/*
 * Shows a two-tab dialog where the user picks an item, pays coins for it, and then watches an SVGA
 * animation loaded from a URL. The dialog builds two PrayStyleFragment pages and hands them
 * showPrayAnim when they are created. When a page invokes it, it calls consumeCoins and, on
 * success, calls showAnim, which hides the pray layout, decodes and plays the animation, and
 * passes the item's text to prayCallBack. The callbacks and fragment array are cleared in
 * onDestroyView, so a later onViewCreated builds fresh pages.
 */
package com.jallalia.lib.common.widget

import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.jallalia.lib.common.R
import com.jallalia.lib.common.http.CommonApi
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.invisible
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.subscribeBase
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.extend.visible
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.utlis.ToastUtil
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.dialog.ViewHolder
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

import java.lang.ref.WeakReference
import java.net.MalformedURLException
import java.net.URL

class GoodLuckDialog : BaseNiceDialog() {
    /**
     * Receives body.text as a string right after showAnim starts the decode, whether or not the
     * URL parses or the decode succeeds.
     */
    var prayCallBack: ((String) -> Unit)? = null
    /**
     * Keys 0 and 1 map to the pray and god pages; it is filled only while empty.
     */
    val fragments = SparseArray<PrayStyleFragment>()
    /**
     * Passes type straight to consumeCoins along with body.price, and keeps the progress dialog up
     * until either block runs.
     */
    var showPrayAnim: ((PrayStyleFragment.BeanSvga, Int) -> Unit)? = { body, type ->
        activity ?: Unit
        val progress = ProgressDialog.getInstance()
        progress.show(activity!!)
        CommonApi.getInstance().consumeCoins(body.price, type).subscribeBase( { code, _, _ ->
            ProgressDialog.getInstance().dismiss()
            // 400: not enough coins to pray
            if (code == 400) {
                // Shown on the activity rather than as a child, so it stays up after this dialog
                // dismisses itself below.
                ConfirmDialog()
                    .setTitle(getString(R.string.common_coins_not_enough))
                    .setConfirm(getString(R.string.common_get_coins_immediately))
                    .setConfirmListener {

                    }.show(activity!!)
                dismiss()
            }
        }, {
            // The progress dialog is closed on both paths before any animation starts.
            ProgressDialog.getInstance().dismiss()
            showAnim(body)
        })
    }

    override fun intLayoutId(): Int {
        return R.layout.dialog_good_luck
    }

    /**
     * Loads the current coin balance when the view is bound; failures only show the returned
     * message as a toast.
     */
    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
        val tvYu = holder.getView<TextView>(R.id.tv_yu)
        // Held weakly so the pending request does not keep the text view alive; if it has been
        // collected, the update is dropped.
        val weakReference = WeakReference(tvYu)
        CommonApi.getInstance().coins.subscribeRes ({ _, msg, _ ->
            ToastUtil.showShort(msg)
        }, {
            weakReference.get()?.text = it.currentCoin.toString()
        })
        holder.setOnClickListener(R.id.svga_anim) {
            dialog.dismiss()
        }
        holder.setOnClickListener(R.id.tv_topup) {
            dialog.dismiss()
        }
    }

    /**
     * Calls requireView, so this must run while the dialog's view exists. invisible keeps the pray
     * layout's space, so the animation takes the same area.
     */
    private fun showAnim(body: PrayStyleFragment.BeanSvga) {
        val anim = requireView().findViewById<SVGAImageView>(R.id.svga_anim)
        val layoutPray = requireView().findViewById<ConstraintLayout>(R.id.layoutPray)
        layoutPray?.invisible()
        anim?.visible()
        anim?.setOnClickListener {
            dismiss()
        }
        // With one loop, onFinished fires once and closes the dialog.
        anim?.loops = 1
        anim?.callback = object : SVGACallback {
            override fun onPause() {
            }

            // The callbacks look the view up again because it may be gone by the time they run. A
            // fragment cannot be dismissed after its state is saved without an
            // IllegalStateException, hence the isStateSaved check.
            override fun onFinished() {
                view?.findViewById<SVGAImageView>(R.id.svga_anim)?.gone()
                if (!isStateSaved) {
                    dismiss()
                }
            }

            override fun onRepeat() {
            }

            override fun onStep(frame: Int, percentage: Double) {
            }
        }
        try {
            val parser = SVGAParser(
                requireView().findViewById<SVGAImageView>(R.id.svga_anim).context
            )
            // The parser reports back asynchronously; onComplete attaches the decoded entity and
            // then starts playback.
            parser.decodeFromURL(URL(body.url), object : SVGAParser.ParseCompletion {
                override fun onError() {
                    // Nothing to play: the pray layout comes back so the user can go on.
                    view?.findViewById<SVGAImageView>(R.id.svga_anim)?.gone()
                    view?.findViewById<ConstraintLayout>(R.id.layoutPray)?.visible()
                }

                override fun onComplete(videoItem: SVGAVideoEntity) {
                    view?.findViewById<SVGAImageView>(R.id.svga_anim)?.videoItem = videoItem
                    view?.findViewById<SVGAImageView>(R.id.svga_anim)?.startAnimation()
                }
            })
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
        prayCallBack?.invoke(body.text.toString())

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tvPray = view.findViewById<TextView>(R.id.tv_pray)
        val tvGod = view.findViewById<TextView>(R.id.tv_god)
        val ivWay = view.findViewById<ImageView>(R.id.iv_way)
        val ivX = view.findViewById<ImageView>(R.id.iv_x)
        val layoutContent = view.findViewById<FrameLayout>(R.id.layoutContent)
        ivX.setOnClickListener {
            dismiss()
        }

        // Index 0 uses type 3 under tag frag_pray; index 1 uses type 4 under frag_god.
        if (fragments.size() == 0) {
            fragments.put(0, PrayStyleFragment.newInstance(3, showPrayAnim))
            fragments.put(1, PrayStyleFragment.newInstance(4, showPrayAnim))
        }
        // Restored children are removed and replaced by the new fragments, so none is added
        // twice.
        if (childFragmentManager.findFragmentByTag("frag_pray") == null) {
            // On a first build, both pages are added and hidden, and then page 0 is shown. The net
            // effect is that the pray page is visible and the god page is hidden.
            childFragmentManager.beginTransaction()
                .add(layoutContent.id, fragments[0], "frag_pray")
                .add(layoutContent.id, fragments[1], "frag_god")
                .hide(fragments[0])
                .hide(fragments[1])
                .show(fragments[0])
                .commit()
        } else {
            // Removal and re-adding happen in one transaction, so the container never holds the
            // old and new pages together.
            val transaction = childFragmentManager.beginTransaction()
            childFragmentManager.findFragmentByTag("frag_pray")?.let { transaction.remove(it) }
            childFragmentManager.findFragmentByTag("frag_god")?.let { transaction.remove(it) }
            transaction
                .add(layoutContent.id, fragments[0], "frag_pray")
                .add(layoutContent.id, fragments[1], "frag_god")
                .hide(fragments[1])
                .show(fragments[0])
                .commit()
        }

        // The tab image and visible page change together, and the other page is hidden rather than
        // removed, so each page keeps its state.
        tvPray.setOnClickListener {
            ivWay.setImageResource(R.drawable.img_button_qifu)
            childFragmentManager.beginTransaction()
                .hide(fragments[1])
                .show(fragments[0])
                .commit()
        }
        tvGod.setOnClickListener {
            ivWay.setImageResource(R.drawable.img_button_qiushen)
            childFragmentManager.beginTransaction()
                .hide(fragments[0])
                .show(fragments[1])
                .commit()
        }


    }

    /**
     * Clears the callbacks and pages before the superclass tears down the view.
     */
    override fun onDestroyView() {
        LogUtil.e("-----------------onDestroyView-------------------------")
        prayCallBack = null
        showPrayAnim = null
        fragments.clear()
        super.onDestroyView()
    }


}

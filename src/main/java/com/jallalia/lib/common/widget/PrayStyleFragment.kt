/*
 * Shows a two-column grid of pray options for one type taken from the fragment arguments, and
 * reports the tapped option to a callback. newInstance puts the type into the arguments bundle and
 * sets the callback field directly. initEventAndData builds a fixed list of BeanSvga for that
 * type, binds each cell's price and image, and forwards clicks together with the type.
 * onDestroyView drops the callback.
 */
package com.jallalia.lib.common.widget

import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.common.R
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder

class PrayStyleFragment : BaseFragment() {
    companion object {
        const val PRAY_TYPE = "pray_type"
        const val PRAY_RESOURCE = "pray_resource"
        //3 祈福 4 求神
        fun newInstance(type: Int, func: ((BeanSvga, Int) -> Unit)?): PrayStyleFragment {
            val fragment = PrayStyleFragment()
            // The callback is set as a plain field; only the type goes into the arguments bundle.
            fragment.onPrayClick = func
            val bundle = Bundle()
            bundle.putInt(PRAY_TYPE, type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Receives the tapped bean and the type passed to newInstance; it is null after onDestroyView,
     * and then taps do nothing.
     */
    var onPrayClick: ((BeanSvga, Int) -> Unit)? = null

    override fun getContentViewId(): Int {
        return R.layout.common_fragment_recyclerview
    }

    override fun initEventAndData() {
        // A missing or non-Int value makes the as? cast yield null, so the let block is skipped
        // and the grid gets no layout manager or adapter.
        val type = arguments?.get(PRAY_TYPE) as? Int
        type?.let {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
                layoutManager = GridLayoutManager(this@PrayStyleFragment.context, 2)
            }
            val list = arrayListOf<BeanSvga>()
            // Any type other than 3 or 4 leaves the list empty, giving an empty grid; every type 3
            // entry has price 6 and every type 4 entry has price 15.
            when (it) {
                3 -> {
                    list.add(BeanSvga(6, R.drawable.qifu_shouqi, "http://img.example/pray/qf1.svga", "在祈福中搓了搓手，换换手气"))
                    list.add(BeanSvga(6, R.drawable.qifu_chouqian, "http://img.example/pray/qf2.svga", "在祈福中抽签，抽到上上签"))
                    list.add(BeanSvga(6, R.drawable.qifu_caishen1, "http://img.example/pray/qf3.svga", "在祈福中喜迎金元宝财神，祝福抱个金元宝回家"))
                    list.add(BeanSvga(6, R.drawable.qifu_caishen2, "http://img.example/pray/qf4.svga", "在祈福中喜迎红包财神，祝福红包收不停"))
                }
                4 -> {
                    list.add(BeanSvga(15, R.drawable.qifu_caishen3, "http://img.example/pray/qs1.svga", "在求神中喜迎财神到，祝福财源广进"))
                    list.add(BeanSvga(15, R.drawable.qifu_fozhu, "http://img.example/pray/qs2.svga", "在求神中喜获佛祖保佑，祝福手气最佳"))
                    list.add(BeanSvga(15, R.drawable.qifu_mao1, "http://img.example/pray/qs3.svga", "在求神中喜提金元宝招财猫，祝福生意兴隆、财源广进"))
                    list.add(BeanSvga(15, R.drawable.qifu_mao2, "http://img.example/pray/qs4.svga", "在求神中喜提招财猫，祝福招财进宝"))
                }
            }
            val imageAdapter = object : CommonAdapter<BeanSvga>(
                requireContext(), R.layout.common_item_pray_god, list
            ) {
                // Only price (shown as text) and drawable are bound here; url and text stay in the
                // bean and reach the click callback with it.
                override fun convert(holder: ViewHolder, t: BeanSvga, position: Int) {
                    t.run {
                        holder.setText(R.id.tv_prize, price.toString())
                        val ivWay = holder.getView<ImageView>(R.id.iv_way)
                        ivWay.setImageResource(drawable)
                    }
                }
            }
            // Index i points into the same list the adapter was built from, and it inside this
            // lambda is the let parameter, the type.
            imageAdapter.setOnItemClickListener { _, _, i ->
                onPrayClick?.invoke(list[i], it)
            }
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = imageAdapter
        }
    }

    override fun onDestroyView() {
        // Cleared before super so the callback is not invoked once the view is gone.
        onPrayClick = null
        super.onDestroyView()
    }

    data class BeanSvga(var price: Int, var drawable: Int, var url: String, var text: String)
}

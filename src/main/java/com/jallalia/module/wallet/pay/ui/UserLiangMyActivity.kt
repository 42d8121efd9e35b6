package com.jallalia.module.wallet.pay.ui

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.module.wallet.pay.R
import com.jallalia.module.wallet.pay.adapter.LiangCenterAdapter
import com.jallalia.module.wallet.pay.bean.BeanLiangGroup
import com.jallalia.utlis.ToastUtil

/**
 * My pretty numbers (the path /wp/user_liang_my, which a number's renewal notice opens): the
 * numbers the user holds, by class, each with its renewal price, as the wallet answers them. The
 * screen is not in the first commit, so it is a plain list.
 */
class UserLiangMyActivity : BaseActivity() {

    private val mGroups = mutableListOf<BeanLiangGroup>()

    override fun getContentViewId() = R.layout.activity_user_liang_my

    override fun initUI() {
        findViewById<CusActionBar>(R.id.cusActionBar).setTitleText(getString(R.string.user_liang_my_title))
        val rv = findViewById<RecyclerView>(R.id.rv_liang)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = LiangCenterAdapter(this, mGroups)
    }

    override fun initEventAndData() {
        LiangApi.myNumbers().setOnSuss { data, _ ->
            mGroups.clear()
            mGroups.addAll(data ?: emptyList())
            findViewById<RecyclerView>(R.id.rv_liang).adapter?.notifyDataSetChanged()
        }.setOnFail { _, msg, _ ->
            ToastUtil.showLong(msg)
        }
    }

    /** 长连接接口: 我的靓号 (on the IM op, as the wallet's purchases). */
    private object LiangApi : BaseSocketApi() {
        fun myNumbers() = sendIMSocketTask<List<BeanLiangGroup>>("/wallet/pretty_number/my", map)
    }
}

/*
 * Shows the favourites that CollectUtils.getAll() returns in a RecyclerView. initUI sets up the
 * adapter over mDatas, and onStart refills that list and redraws the rows, so onStart depends on
 * the lateinit adapter that initUI assigns.
 */
package com.jallalia.module.im.ui.favorite

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.im.basic.bean.BeanFavorite
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.FavoriteAdapter
import com.jallalia.module.im.utils.CollectUtils

/**
 * The user's favourites (the route ARO_IM_FAVORITE) as this device keeps them, newest first.
 */
class FavoriteActivity : BaseActivity() {

    private val mDatas = mutableListOf<BeanFavorite>()
    private lateinit var adapter: FavoriteAdapter

    override fun getContentViewId() = R.layout.activity_favorite

    override fun initUI() {
        findViewById<CusActionBar>(R.id.cusActionBar).setTitleText(getString(R.string.im_favorite_title))
        val rv = findViewById<RecyclerView>(R.id.rv_favorite)
        rv.layoutManager = LinearLayoutManager(this)
        adapter = FavoriteAdapter(this, mDatas)
        rv.adapter = adapter
    }

    override fun initEventAndData() {
    }

    override fun onStart() {
        super.onStart()
        // favourites added while this screen was hidden show when it returns
        mDatas.clear()
        mDatas.addAll(CollectUtils.getAll())
        // After the list has been replaced whole, every row is redrawn rather than only the
        // changed ones.
        adapter.notifyDataSetChanged()
    }
}

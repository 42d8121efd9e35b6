package com.jallalia.lib.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * A fragment made of one layout: once it is inflated, initUI runs, then initViewClick (the
 * listeners), then initEventAndData, then initObserve. mActivity and mContext are the activity it is attached to.
 */
abstract class BaseFragment : Fragment() {

    protected lateinit var mActivity: AppCompatActivity
    protected lateinit var mContext: Context

    abstract fun getContentViewId(): Int

    abstract fun initEventAndData()

    open fun initUI() {
    }

    open fun initViewClick() {
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = requireActivity() as AppCompatActivity
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getContentViewId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
        initViewClick()
        initEventAndData()
        initObserve()
    }

    /** Where a fragment starts observing its data, after initEventAndData. */
    open fun initObserve() {
    }
}

package com.jallalia.lib.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * A fragment made of one layout: once it is inflated, initUI runs, then initEventAndData.
 */
abstract class BaseFragment : Fragment() {

    abstract fun getContentViewId(): Int

    abstract fun initEventAndData()

    open fun initUI() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getContentViewId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
        initEventAndData()
    }
}

package com.jallalia.module.rtcui.presenter

import com.jallalia.lib.framework.presenter.XPresenter

/**
 * 通话界面 presenter 的基类：持有界面(mView)，通话引擎的回调由子类实现。
 */
abstract class VoiceChatPresenter<V> : XPresenter<V>()

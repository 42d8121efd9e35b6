package com.jallalia.lib.red.presenter

import com.jallalia.lib.http.SocketLiveData

/**
 * The presenter of the red packet screens; the single-chat screen makes its wallet calls itself.
 */
class CoinsPresenter : SocketLiveData<Any>()

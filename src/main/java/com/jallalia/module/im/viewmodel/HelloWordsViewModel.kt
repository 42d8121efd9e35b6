package com.jallalia.module.im.viewmodel

import androidx.lifecycle.ViewModel
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The say-hello greetings of a new chat. isRequestHello says whether the chat still asks the
 * user to greet; it is cleared once the user opens the greetings.
 */
class HelloWordsViewModel : ViewModel() {

    companion object {
        private val requestHello = AtomicBoolean(true)

        @JvmStatic
        fun isRequestHello(): AtomicBoolean = requestHello
    }
}

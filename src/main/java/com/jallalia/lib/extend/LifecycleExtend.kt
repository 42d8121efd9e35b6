package com.jallalia.lib.extend

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/** Observes data while this owner lives. */
fun <T> LifecycleOwner.observe(data: LiveData<T>, observer: Observer<T>) = data.observe(this, observer)

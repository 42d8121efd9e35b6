package com.jallalia.entry.base

import android.content.Intent
import android.os.Parcelable
import java.io.Serializable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * An Intent extra stored under the property's own name (Intent.extraId is the extra "extraId").
 * Setting null removes the extra.
 */
class IntentExtra : ReadWriteProperty<Intent, Any?> {

    override fun getValue(thisRef: Intent, property: KProperty<*>): Any? =
        thisRef.extras?.get(property.name)

    override fun setValue(thisRef: Intent, property: KProperty<*>, value: Any?) {
        when (value) {
            null -> thisRef.removeExtra(property.name)
            // Parcelable first, for values that are both.
            is Parcelable -> thisRef.putExtra(property.name, value)
            is Serializable -> thisRef.putExtra(property.name, value)
            else -> throw IllegalArgumentException("${property.name}: ${value.javaClass.name} can't go into an Intent")
        }
    }
}

// Stand-in for Anko (org.jetbrains.anko), written for this app: setTextColorResource as a function.
// It sits apart from CustomViewProperties.kt, whose textColorResource setter has the same JVM signature.
package org.jetbrains.anko

import android.widget.TextView
import androidx.core.content.ContextCompat

fun TextView.setTextColorResource(colorRes: Int) = setTextColor(ContextCompat.getColor(context, colorRes))

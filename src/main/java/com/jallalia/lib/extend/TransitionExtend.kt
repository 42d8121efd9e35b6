package com.jallalia.lib.extend

import android.app.Activity
import com.jallalia.lib.R

/**
 * The closing screen slides down out of sight, as a screen that came up from the bottom leaves;
 * called right after finish().
 */
fun Activity.bottomOutTransition() {
    overridePendingTransition(0, R.anim.slide_out_bottom)
}

/**
 * The opening screen slides up from the bottom; called right after startActivity().
 */
fun Activity.bottomInTransition() {
    overridePendingTransition(R.anim.slide_in_bottom, 0)
}

package com.jallalia.lib.red.utils

import android.view.View
import android.widget.ImageView
import com.jallalia.lib.red.R

/** Shows the bank's icon (bank the bank's name) in view. */
fun bankIcon(view: ImageView, bank: String?) {
    view.setImageResource(R.drawable.ic_bank_card)
}

@JvmName("bankIconOf")
fun ImageView.bankIcon(bank: String?) = bankIcon(this, bank)

/** Gives a card row the bank's background. */
fun View.bankBackGround(bank: String) {
    setBackgroundResource(R.drawable.bg_bank_card)
}

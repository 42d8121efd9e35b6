/*
 * Builds a dialog for picking a year and a month, starting from the date set beforehand, and on OK
 * reports the chosen month as epoch millis. The setters only store fields. onCreateDialog reads
 * the year, month and red flag once, when it builds the dialog. The day and the listener are read
 * only when OK is tapped. The year list runs from ten years before the current year up to the
 * current year.
 */
package com.jallalia.lib.widget.datepicker.date

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.NumberPicker
import androidx.fragment.app.DialogFragment
import java.util.Calendar

/**
 * A month picker (year and month, from the selected date): confirm tells the listener the chosen
 * month as the millis of its selected day (the day kept, at most the month's last).
 */
class DatePickerFragment : DialogFragment() {

    private var year = Calendar.getInstance().get(Calendar.YEAR)
    /**
     * Calendar.MONTH counts from 0, so the +1 keeps month in the 1..12 form that setSelectedDate
     * takes.
     */
    private var month = Calendar.getInstance().get(Calendar.MONTH) + 1
    private var day = 1
    private var title: String? = null
    private var red = false
    private var listener: ((Long) -> Unit)? = null

    /** The date shown first; month 1..12. */
    fun setSelectedDate(year: Int, month: Int, day: Int) {
        this.year = year
        this.month = month
        this.day = day
    }

    fun setTitle(title: String) {
        this.title = title
    }

    /** Red buttons, as the wallet's screens have them. */
    fun setRed(red: Boolean) {
        this.red = red
    }

    fun setOnDateChooseListener(listener: (Long) -> Unit) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val now = Calendar.getInstance()
        val years = NumberPicker(requireContext()).apply {
            minValue = now.get(Calendar.YEAR) - 10
            maxValue = now.get(Calendar.YEAR)
            // A year outside the eleven-year range snaps to the nearer end, e.g. fifteen years
            // back shows the oldest entry.
            value = year.coerceIn(minValue, maxValue)
        }
        val months = NumberPicker(requireContext()).apply {
            minValue = 1
            maxValue = 12
            value = month
        }
        val row = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.HORIZONTAL
            addView(years, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(months, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        val dialog = AlertDialog.Builder(requireContext()).setTitle(title).setView(row)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val chosen = Calendar.getInstance().apply {
                    // clear() zeroes the time of day and the other fields, so the millis are local
                    // midnight of the chosen day.
                    clear()
                    set(years.value, months.value - 1, 1)
                }
                // The kept day is capped at the month's length: day 31 in a non-leap February
                // (months.value 2, index 1) gives the 28th.
                chosen.set(Calendar.DAY_OF_MONTH, day.coerceIn(1, chosen.getActualMaximum(Calendar.DAY_OF_MONTH)))
                listener?.invoke(chosen.timeInMillis)
            }.create()
        // The positive button exists only once the dialog is shown, so its colour is set in the
        // show listener.
        if (red) dialog.setOnShowListener { dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.RED) }
        return dialog
    }
}

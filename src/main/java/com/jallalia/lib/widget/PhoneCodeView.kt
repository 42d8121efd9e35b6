/*
 * Collects a code of up to four characters through one hidden EditText and shows each character in
 * its own slot. Typed or pasted text is moved into the codes list and the field is emptied again,
 * while the delete key removes the last entry. Every change to codes goes through showCode, which
 * redraws the cursors, slot texts and underlines and then reports to the listener through
 * callBack. The codes list is the only input state these methods share.
 */
package com.jallalia.lib.widget

import android.content.Context
import android.content.res.TypedArray
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.utlis.KeyBoardUtils

class PhoneCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Entered characters in order, one per element. The size stays between 0 and 4 because each
     * add is checked against size < 4.
     */
    private var codes = mutableListOf<String>()

    private var onInputListener: OnInputListener? = null

    lateinit var typedArray:TypedArray

    init{
        LayoutInflater.from(context).inflate(R.layout.view_phone_code,this)
        typedArray = context.obtainStyledAttributes(attrs,R.styleable.action_bar)
        initEdit()
        // Recycled as soon as initEdit returns, so typedArray must not be read after this point.
        typedArray.recycle()
    }

    fun initEdit(){
        // The hidden input is cleared after every change; typed characters are moved into the code slots
        findViewById<EditText>(R.id.et_code).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(editable: Editable) {
                if (editable.isNotEmpty()){
                    // Emptying the field fires afterTextChanged again with empty text, and the
                    // isNotEmpty check ignores that second call.
                    findViewById<EditText>(R.id.et_code).setText("")
                    if (codes.size < 4){
                        val codeArray = editable.toString().toCharArray()
                        // Each character triggers its own showCode. For example, with two codes
                        // stored, pasting "12345" adds '1' (size 3, onInput), then '2' (size 4,
                        // onSucess), and the rest is dropped.
                        for (code in codeArray){
                            if (codes.size < 4){
                                codes.add(code.toString())
                                showCode()
                            }
                        }
                    }
                }
            }


            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
        // Delete key removes the last entered character
        findViewById<EditText>(R.id.et_code).setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                // When codes is empty the event is not consumed, so false is returned and the
                // EditText handles the delete itself.
                if (codes.size > 0){
                    codes.removeAt(codes.size-1)
                    showCode()
                    return@setOnKeyListener true
                }
            }
            false
        }

    }

    private fun showCode(){
        // Show the cursor only in the next empty slot
        when(codes.size){
            0 ->{
                findViewById<View>(R.id.c1).visibility = View.VISIBLE
                findViewById<View>(R.id.c2).visibility = View.GONE
                findViewById<View>(R.id.c3).visibility = View.GONE
                findViewById<View>(R.id.c4).visibility = View.GONE
            }
            1 ->{
                findViewById<View>(R.id.c1).visibility = View.GONE
                findViewById<View>(R.id.c2).visibility = View.VISIBLE
                findViewById<View>(R.id.c3).visibility = View.GONE
                findViewById<View>(R.id.c4).visibility = View.GONE
            }
            2 ->{
                findViewById<View>(R.id.c1).visibility = View.GONE
                findViewById<View>(R.id.c2).visibility = View.GONE
                findViewById<View>(R.id.c3).visibility = View.VISIBLE
                findViewById<View>(R.id.c4).visibility = View.GONE
            }
            3 ->{
                findViewById<View>(R.id.c1).visibility = View.GONE
                findViewById<View>(R.id.c2).visibility = View.GONE
                findViewById<View>(R.id.c3).visibility = View.GONE
                findViewById<View>(R.id.c4).visibility = View.VISIBLE
            }
            else ->{
                findViewById<View>(R.id.c1).visibility = View.GONE
                findViewById<View>(R.id.c2).visibility = View.GONE
                findViewById<View>(R.id.c3).visibility = View.GONE
                findViewById<View>(R.id.c4).visibility = View.GONE
            }
        }
        // Slots past the current size get an empty string, so a deleted character disappears from
        // its slot.
        val code1 = if(codes.size >= 1) codes[0] else ""
        val code2 = if(codes.size >= 2) codes[1] else ""
        val code3 = if(codes.size >= 3) codes[2] else ""
        val code4 = if(codes.size >= 4) codes[3] else ""
        findViewById<TextView>(R.id.tv_code1).text = code1
        findViewById<TextView>(R.id.tv_code2).text = code2
        findViewById<TextView>(R.id.tv_code3).text = code3
        findViewById<TextView>(R.id.tv_code4).text = code4
        setColor()
        callBack()
    }

    /**
     * Paints all four underlines with color1, then repaints the one at index codes.size with
     * color2. Sizes 3 and 4 both select v4.
     */
    private fun setColor(){
        val color1 = ContextCompat.getColor(context, R.color.gray_dbdbdd)
        val color2 = ContextCompat.getColor(context, R.color.gray_dbdbdd)
        findViewById<View>(R.id.v1).setBackgroundColor(color1)
        findViewById<View>(R.id.v2).setBackgroundColor(color1)
        findViewById<View>(R.id.v3).setBackgroundColor(color1)
        findViewById<View>(R.id.v4).setBackgroundColor(color1)
        if (codes.size == 0) findViewById<View>(R.id.v1).setBackgroundColor(color2)
        if (codes.size == 1) findViewById<View>(R.id.v2).setBackgroundColor(color2)
        if (codes.size == 2) findViewById<View>(R.id.v3).setBackgroundColor(color2)
        if (codes.size >= 3) findViewById<View>(R.id.v4).setBackgroundColor(color2)
    }

    private fun callBack(){
        // Without a listener nothing is reported.
        onInputListener ?: return
        // Runs after every change, clear() included. onSucess fires only when exactly four codes
        // are stored, and any smaller count gives onInput.
        if (codes.size == 4) onInputListener?.onSucess(getPhoneCode()) else onInputListener?.onInput()
    }

    fun setOnInputListener(onInputListener: OnInputListener?){
        this.onInputListener = onInputListener
    }

    fun showSoftInput(){
        // Waits through mDelay(300) inside mLaunch(mMain) before asking KeyBoardUtils to open the
        // keyboard for the hidden field.
        findViewById<EditText>(R.id.et_code)?.let { ed->
            mLaunch(mMain){
                mDelay(300)
                KeyBoardUtils.showSoftInput(ed)
            }
        }
    }

    fun hideSoftInput(){
        KeyBoardUtils.hideSoftInput(findViewById<EditText>(R.id.et_code))
    }

    /**
     * Resets all slots and cursors through showCode, which also sends onInput to any listener.
     */
    fun clear(){
        codes.clear()
        showCode()
    }

    /**
     * Joins the codes in entry order. With no codes stored it returns an empty string, and with
     * four it returns the full code.
     */
    fun getPhoneCode():String{
        val sb = StringBuilder()
        codes.forEach { code ->
            sb.append(code)
        }
        return sb.toString()
    }

    /**
     * Callbacks from callBack. onInput fires while fewer than four codes are stored, and onSucess
     * receives the joined four-character code.
     */
    interface OnInputListener{
        fun onInput()
        fun onSucess(code:String?)
    }


}

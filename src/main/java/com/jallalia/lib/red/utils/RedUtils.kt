/*
 * Turns raw server values from a wallet, red-packet and transfer feature into what the UI shows:
 * amounts in minor units become decimal strings, and server status and trade-type strings or codes
 * become small integer codes or localized titles. The amount helpers share BigDecimalUtils for
 * division and rounding. Several mappers branch on walletType: 0 reads string fields such as
 * tradeType or status, 1 reads numeric codes such as changeType, and any other value yields 0. The
 * object also masks card, phone and ID numbers, builds date bounds for history queries from server
 * time, and prepares passwords by RSA or SHA-256.
 */
package com.jallalia.lib.red.utils

import android.text.TextUtils
import android.util.Base64

import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanBankCard
import com.jallalia.lib.red.bean.BeanSxBill
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.Base64Utils
import com.jallalia.utlis.BigDecimalUtils
import com.jallalia.utlis.EncryptUtils
import com.jallalia.utlis.RSAUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.extend.string

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.regex.Pattern

object RedUtils {

    fun getTokenId():String? = UserInfoUtils.getInstance().getTokenId()

    fun getRealAmount(amount: Int) = BigDecimalUtils.divide(amount.toDouble(),100.0)

    /**
     * Treats the input as cents: 1234 gives roundTwo(12.34), and null gives "0.00".
     */
    fun getRealAmountByTwo(amount: Int?) = amount?.let { BigDecimalUtils.roundTwo(it / 100.0) }?:"0.00"

    fun getRealAmountByTwo(amount: Long?) = amount?.let { BigDecimalUtils.roundTwo(it / 100.0) }?:"0.00"

    /**
     * Whole-unit amounts drop the decimals, so 1500 gives "15" through the "#.##" pattern. Any
     * other amount, such as 1550, goes through the two-decimal overload.
     */
    fun getRealAmountByNot(amount: Long?) =
        amount?.let { if (it % 100 == 0L) {
            DecimalFormat("#.##").format(BigDecimalUtils.divide(it.toDouble(), 100.0))
        } else {
            getRealAmountByTwo(it)
        } }?:"0.00"

    /**
     * Inputs below 1.0, including negatives, give "0.00" before dividing. Otherwise 1234.0 is
     * divided by 100 and rounded to two places.
     */
    fun getRealAmountByTwo(amount: Double?)= amount?.let {
        if (it < 1.0)
            "0.00"
        else{
            BigDecimalUtils.roundTwo(BigDecimalUtils.divide(it, 100.0))
        }
    }?:"0.00"

    /**
     * Whole values print with no decimal part, so 5.0 gives "5". Fractional values such as 5.5 go
     * to roundTwo.
     */
    fun formatAmountForTip(amount: Double) = if (amount == amount.toInt().toDouble()){
        amount.toInt().toString()
    } else {
        BigDecimalUtils.roundTwo(amount)
    }



    /**
     * Converts a decimal amount back to minor units. toInt() truncates toward zero, so any
     * fraction of a cent left after the multiply is dropped.
     */
    fun toRealAmount(amount: Double) = BigDecimalUtils.multiply(amount,100.0).toInt()

    /**
     * RSA-encrypts the UTF-8 bytes of pwd with the public key passed to RSAUtils. Base64.DEFAULT
     * wraps the output with line breaks, so the receiver must accept them.
     */
    fun getAesPwd(pwd:String): String {
        return Base64.encodeToString(
            RSAUtils.encryptByPublicKey(
                pwd.toByteArray(),
                "" +
                        "" +
                        "" +
                        ""
            ), Base64.DEFAULT
        )
    }

    fun getBankInfo(data: BeanBankCard?): String {
        return if (data==null){
            ""
        }else{
            // Shows the card name followed by only the last four card digits in parentheses.
            data.name+" ("+data.cardNo.takeLast(4)+")"
        }
    }

    fun getBankCardEnd(bankCard: String?): String {
        return bankCard?.takeLast(4) ?: ""
    }

    fun getMobileMM(phone: String?): String {
        // Keeps the first three and last four characters with four asterisks between them, so
        // 13812345678 gives "138****5678".
        return phone?.take(3).toString() + "****" + phone?.takeLast(4).toString()
    }

    fun showName(nick: String?, real: String?): String {
        // The parenthesized real name is added only when real is neither null nor empty.
        return nick + if (TextUtils.isEmpty(real)) "" else "($real)"
    }

    fun getIdCardByW(idCard: String): String {
        // Needs a non-empty string, because first() and last() throw on empty input. The output
        // always has 16 asterisks, whatever the input length.
        return idCard.first().toString()+"****************"+idCard.last()
    }

    fun getRedStatus(status: String): Int {
        // SUCCESS and TIMEOUT share code 3. Unknown statuses fall back to 0, the same as INIT.
        return when(status){
            "INIT"-> 0
            "SEND"-> 1
            "GET"-> 2
            "SUCCESS"-> 3
            "TIMEOUT"-> 3
            "PERMISSION"-> 4
            "PROHIBITED"-> 5
            "END"-> 10
            else -> 0
        }
    }
    fun getTransferStatus(status: String): Int {
        // The codes 1, 6 and 7 match those returned by getMoTransferStatus.
        return when(status){
            "INIT"-> 0
            "SUCCESS"-> 1
            "REJECT"-> 6
            "TIMEOUT"-> 7
            else -> 0
        }
    }

    fun getBillStatus(status: String): String{
        // Zero is used as a "no resource" marker, so unknown statuses give an empty string instead
        // of calling string().
        val resId=when(status){
            "INIT","SEND","PROCESS","SUCCESS","REJECT","TIMEOUT"-> R.string.txt_suss
            "FAIL","CANCEL"-> R.string.txt_fail
            else -> 0
        }
        return if (resId==0)
            ""
        else
           string(resId)
    }

    fun getRedT(packetT: String): Int {
        // Inverse of toRedSubType: only GROUP_NORMAL maps to 1, and every other subtype maps to 0.
        return if (packetT=="GROUP_NORMAL"){
            1
        }else{
            0
        }
    }

    fun toRedSubType(type: Int): String {
        return if (type==1){
            "GROUP_NORMAL"
        }else{
            "GROUP_LUCK"
        }
    }

    fun getSxTitle(tradeType: String, tradeSubType: String, paymentObject: String): String {
        return when(tradeType){
            "WEBOX_RECHARGE" -> string(R.string.red_recharge)
            "WEBOX_REDPACKET_REFUND" -> string(R.string.red_red_refund)
            "WEBOX_TRANSFER_REFUND" -> string(R.string.red_transfer_refund)
            "WEBOX_TRANSFER" -> string(R.string.red_transfer)
            "WEBOX_REDPACKET" -> {
                // Only the plain WEBOX_REDPACKET type uses tradeSubType. The prefixed
                // WEBOX_REDPACKET_* types carry the subtype in tradeType itself.
                when(tradeSubType){
                    "GROUP_NORMAL" -> string(R.string.red_group_normal_red)
                    "GROUP_LUCK" -> string(R.string.red_group_random_red)
                    "ONE_TO_ONE" -> string(R.string.red_single_red)
                    else -> string(R.string.red)
                }
            }
            "WEBOX_WITHHOLDING" -> string(R.string.red_bill_withdraw)
            "WEBOX_REDPACKET_GROUP_NORMAL" -> string(R.string.red_group_normal_red)
            "WEBOX_REDPACKET_GROUP_LUCK" -> string(R.string.red_group_random_red)
            "WEBOX_REDPACKET_ONE_TO_ONE" -> string(R.string.red_single_red)
            "WEBOX_APP_PAY" -> getWeBoxAppPay(paymentObject)
            "WEBOX_APP_PAY_REFUND" -> getWeBoxAppPay(paymentObject)
            else -> string(R.string.red_other)
        }
    }

    /**
     * Used for both app purchases and their refunds, so both get the same title for a given
     * paymentObject.
     */
    private fun getWeBoxAppPay(paymentObject: String): String {
        return when(paymentObject){
            "vip" -> string(R.string.red_buy_vip)
            "pretty_number" -> string(R.string.red_buy_liang)
            "super_group" -> string(R.string.red_buy_super_group)
            "mass_card" -> string(R.string.red_buy_mass_card)
            else -> string(R.string.red_other)
        }
    }

    fun getBillDirection(direction: String?): Int {
        return when(direction){
            "INCREASE"->1
            "DECREASE"->2
            else -> 0
        }
    }

    /**
     * 账单 类型
     */
    fun getSxBillTradeType(walletType:Int,bean: BeanSxBill): Int {
        // Wallet type 0 maps on the string tradeType. Transfers and withholding give 0 on purpose,
        // the same as unknown types.
        if (walletType == 0){
            return when (bean.tradeType) {
                "WEBOX_REDPACKET" -> 1
                "WEBOX_REDPACKET_REFUND" -> 2
                "WEBOX_RECHARGE" -> 3
                "WEBOX_TRANSFER_REFUND" -> 6
                "WEBOX_TRANSFER" ,
                "WEBOX_WITHHOLDING" -> 0
                else -> 0
            }
        }
        if (walletType == 1){
            // Wallet type 1 maps on the numeric changeType instead, producing the same output
            // codes as the string branch.
            return when (bean.changeType) {

                1 -> 3
                2 -> 2
                3 -> 6
                4 -> 1

                else -> 0
            }
        }

        return 0
    }


    /**
     * Wallet type 0 reads status and ignores statusCode. Wallet type 1 does the opposite, and only
     * codes 11 and 21 give a non-zero result.
     */
    fun getSxWithdrawStatus(walletType:Int,status: String,statusCode:Int):Int{
        if (walletType==0) {
            return when (status) {
                "PROCESS" -> 0
                "SUCCESS" -> 1
                "CANCEL" -> 2
                "FAIL" -> 3
                else -> 0
            }
        }
        if (walletType==1){
            return  when(statusCode){
                11->1
                21->3

                else -> 0
            }
        }
        return 0
    }

    fun getThreeMonthsBe(): String {
        // Starts from server time rather than the device clock, so a skewed phone clock does not
        // move the range.
        val date: Date = TimeUtils.millis2Date(TimeUtils.getServerMillis())
        val today = Date()
        val calendar: Calendar = Calendar.getInstance()
        calendar.setTime(date)
        // Calendar clamps the day of month, so May 31 minus three months lands on the last day of
        // February.
        calendar.add(Calendar.MONTH, -3)
        val d = calendar.time
        // The result is formatted in the device's default time zone.
        val format: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return format.format(d)
    }

    fun getThreeMonthsBe2(): String {
        val date: Date = TimeUtils.millis2Date(TimeUtils.getServerMillis())
        val today = Date()
        val calendar: Calendar = Calendar.getInstance()
        calendar.setTime(date)
        calendar.add(Calendar.MONTH, -3)
        val d = calendar.time
        // Same three-month bound, but only year and month, for month-based queries.
        val format: SimpleDateFormat = SimpleDateFormat("yyyy-MM")
        return format.format(d)
    }

    fun get15DayBe(time:String): String {
        // The expected input format is whatever TimeUtils.string2Date parses. The result is 15
        // calendar days earlier, in the full timestamp format.
        val date: Date = TimeUtils.string2Date(time)
        val today = Date()
        val calendar: Calendar = Calendar.getInstance()
        calendar.setTime(date)
        calendar.add(Calendar.DAY_OF_MONTH, -15)
        val d = calendar.time
        val format: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return format.format(d)
    }


    /**
     * Returns true unless the input is six digits that fail both checks. For example, 123456 and
     * 987654 fail the first pattern, 111111 fails the second, and 135790 returns false. Any
     * non-six-digit input also returns true.
     */
    fun isEasyPassword(string:String):Boolean{
        //连号
        val reg = "^(?:(\\d)(?!((?<=9)8|(?<=8)7|(?<=7)6|(?<=6)5|(?<=5)4|(?<=4)3|(?<=3)2|(?<=2)1|(?<=1)0){5})(?!\\1{5})(?!((?<=0)1|(?<=1)2|(?<=2)3|(?<=3)4|(?<=4)5|(?<=5)6|(?<=6)7|(?<=7)8|(?<=8)9){5})){6}\$"
        //所有位相同
        val reg6: String = "^(?=.*\\d+)(?!.*?([\\d])\\1{5})[\\d]{6}\$"
        return !Pattern.matches(reg,string)||!Pattern.matches(reg6,string)
    }

    fun getSxBillType(walletType:Int,orderType: Int,bean: BeanSxBill):Int{

        // This categorization differs from getSxBillTradeType. Red-packet payments and refunds
        // both give 1, and transfer timeouts and refunds join transfers as 2.
        if (walletType==0){
            return when (bean.tradeType) {
                "WEBOX_REDPACKET" -> 1
                "WEBOX_REDPACKET_REFUND" -> 1
                "WEBOX_RECHARGE" -> 4
                "WEBOX_TRANSFER" ,"WEBOX_TRANSFER_TIMEOUT","WEBOX_TRANSFER_REFUND"  -> 2
                "WEBOX_WITHHOLDING" -> 5
                else -> 0
            }
        }
        if (walletType==1){
            // For wallet type 1, orderType 1 maps changeType 2 and 3. Other order types leave them
            // 0 and map changeType 1 to 5 instead of 4.
            val  number= when(orderType){
                1->when (bean.changeType) {
                    1 -> 4
                    2 -> 1
                    3 -> 2
                    4 -> 1
                    5 -> 2
                    else -> 0
                }
                else -> when (bean.changeType) {
                    1 -> 5
                    4 -> 1
                    5 -> 2
                    else -> 0
                }
            }
            return number
        }

        return 0
    }


    /**
     * Hashes a fixed prefix joined to the password with SHA-256, then Base64-encodes the digest.
     */
    fun encryptPassword(password: String): String {
        return Base64Utils.encode(
            EncryptUtils.encryptSHA256("PASSWORD_SALT_PLACEHOLDER$password".toByteArray())
        )
    }

    /**
     * Charges 0.5% of the amount plus 1, so 200.0 gives 1.0 + 1 = 2.0.
     */
    fun calculateFees(amout:Double):Double{
        return amout*0.5*0.01+1
    }

    fun getMoRedStatus(status:Int):Int{
        // Passes codes 1 to 3 through unchanged. Any other value becomes 0.
        return when(status){
            1->1
            2->2
            3->3
            else -> 0
        }

    }

    fun getMoTransferStatus(status:Int):Int{
        // Translates these numeric transfer statuses into the codes from getTransferStatus: 2
        // becomes SUCCESS (1), 3 becomes TIMEOUT (7) and 4 becomes REJECT (6).
        return when(status){
            2->1
            3->7
            4->6
            else -> 0
        }

    }
}

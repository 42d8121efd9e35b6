package com.jallalia.lib.red

import android.app.Activity
import com.jallalia.lib.red.bean.BeanMoRedDetail
import com.jallalia.lib.red.callBack.PacketRedStatusBack

class MoRedDetailCallbackAgain(private val client: WalletClient,private val listener: PacketRedStatusBack,private val redNo:String,private val context:Activity,private val senderId:Long,private val redTitle:String?) : (BeanMoRedDetail?,String) -> Unit {

    override fun invoke(detail: BeanMoRedDetail?, msg: String) {
        // Same behaviour as MoRedDetailCallback: both flags are always true, and a null detail
        // reports msg through getRedFail.
        if(detail != null){
            client.nextOpenSingleRed(detail.toRedStatus(),listener,redNo,context,senderId,redTitle,passiveToLook = true,isArrow = true)
        }else{
            client.getRedFail(msg)
        }
    }
}

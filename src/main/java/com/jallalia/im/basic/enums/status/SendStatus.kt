package com.jallalia.im.basic.enums.status

import com.jallalia.lib.api.GsonEnum

//消息发送状态
enum class SendStatus(var status: Int) : GsonEnum<SendStatus> {

    sendIng(0),             //发送中
    sendSuss(1),            //发送成功
    sendFail(2),            //发送失败
    sendSensitiveFail(3),   //含敏感词,未发送
    sendUpLoadIng(4),       //上传中
    sendCompression(5),     //压缩中
    sendReIng(6),           //重发中
    sendFailData(7),        //文件上传失败
    ;

    override fun serialize(): Int {
        return this.status
    }

    override fun deserialize(jsonEnum: Int): SendStatus {
        return convert(jsonEnum)
    }

    companion object {
        /**
         * Unknown codes read as sendFail, so a stored message in an unknown state can be resent.
         */
        fun convert(status: Int): SendStatus {
            for (value in values()) {
                if (value.status == status) {
                    return value
                }
            }
            return sendFail
        }
    }
}

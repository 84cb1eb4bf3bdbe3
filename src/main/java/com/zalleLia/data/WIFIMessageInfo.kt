/*
 * Carries one WiFi message: an integer code, such as a companion constant, names its kind, and
 * mutable fields hold any payload.
 */
package com.zalleLia.data

/**
 * wifi消息DEmo
 */
class WIFIMessageInfo(var iCode: Int) {

    var byteArray: ByteArray? = null
    var iParam: Int = -1
    var blParam: Boolean = false
    var strParam = ""
    var objects: Any? = null
    var strIotID: String = ""

    /**
     * Runs the primary constructor first, so strIotID is overwritten after its empty default.
     */
    constructor(iCode: Int, strIotID: String) : this(iCode) {
        this.strIotID = strIotID
    }

    companion object {
        const val i_WIFI_CONNECT_STATE = 0xf000   //修改连接状态
        const val i_WIFI_RECEIVE_DATA = 0xf100     //接收到的数据及指令
        const val i_WIFI_BIND_STATE = 0xf200     //修改绑定的状态
        const val i_WIFI_SEND_DATA_RESULT = 0xf300     //发送的指令成功或者失败
    }


}

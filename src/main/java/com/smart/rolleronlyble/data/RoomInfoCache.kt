package com.smart.rolleronlyble.data

import java.io.Serializable

/**
 * Serializable, so these fields make up the serialized form. Only the room name comes from the
 * constructor.
 */
class RoomInfoCache(strName: String): Serializable {
    var iID = 0
    var strRoomName:String = ""
    var strRoomType:String = ROOM_TYPE_UNKNOW
    var strRoomBLEDevMac1:String = ""
    var iIotDevState:Int = 3
    var strRoomBindDevMAC:String = ""       //房间绑定设备的MAC
    var strRoomBindDevIotID:String = ""     //房间绑定设备的IOT ID

    init {
        this.strRoomName = strName
    }

    companion object {
        val ROOM_TYPE_UNKNOW = "ROOM_TYPE_UNKNOW"
        val ROOM_TYPE_ONE = "ROOM_TYPE_ONE"
        val ROOM_TYPE_DOUBLE = "ROOM_TYPE_DOUBLE"
    }
}

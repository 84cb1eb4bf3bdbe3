package com.smart.rolleronlyble.data;

import java.io.Serializable;

/**
 * Serializable, so these fields make up the serialized form. Only the room name comes from the
 * constructor.
 */
public class RoomInfoCache implements Serializable {
    private int iID = 0;
    private String strRoomName = "";
    private String strRoomType = ROOM_TYPE_UNKNOW;
    private String strRoomBLEDevMac1 = "";
    private int iIotDevState = 3;
    private String strRoomBindDevMAC = "";       //房间绑定设备的MAC
    private String strRoomBindDevIotID = "";     //房间绑定设备的IOT ID

    public RoomInfoCache(String strName) {
        this.strRoomName = strName;
    }

    public static final String ROOM_TYPE_UNKNOW = "ROOM_TYPE_UNKNOW";
    public static final String ROOM_TYPE_ONE = "ROOM_TYPE_ONE";
    public static final String ROOM_TYPE_DOUBLE = "ROOM_TYPE_DOUBLE";

    public int getIID() {
        return iID;
    }

    public void setIID(int iID) {
        this.iID = iID;
    }

    public String getStrRoomName() {
        return strRoomName;
    }

    public void setStrRoomName(String strRoomName) {
        this.strRoomName = strRoomName;
    }

    public String getStrRoomType() {
        return strRoomType;
    }

    public void setStrRoomType(String strRoomType) {
        this.strRoomType = strRoomType;
    }

    public String getStrRoomBLEDevMac1() {
        return strRoomBLEDevMac1;
    }

    public void setStrRoomBLEDevMac1(String strRoomBLEDevMac1) {
        this.strRoomBLEDevMac1 = strRoomBLEDevMac1;
    }

    public int getIIotDevState() {
        return iIotDevState;
    }

    public void setIIotDevState(int iIotDevState) {
        this.iIotDevState = iIotDevState;
    }

    public String getStrRoomBindDevMAC() {
        return strRoomBindDevMAC;
    }

    public void setStrRoomBindDevMAC(String strRoomBindDevMAC) {
        this.strRoomBindDevMAC = strRoomBindDevMAC;
    }

    public String getStrRoomBindDevIotID() {
        return strRoomBindDevIotID;
    }

    public void setStrRoomBindDevIotID(String strRoomBindDevIotID) {
        this.strRoomBindDevIotID = strRoomBindDevIotID;
    }
}

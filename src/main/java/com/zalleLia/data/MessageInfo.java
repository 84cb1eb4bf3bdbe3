/*
 * Carries one event: an int code and an optional MAC string, both fixed by the constructor, since
 * neither has a setter. The single-argument constructor leaves the MAC as "". The other payload
 * fields are set afterwards and default to -1, false, "", null and null.
 */
package com.zalleLia.data;

/**
 * 蓝牙消息，WIFIMessageInfo 的 BLE 版本，通过 EventBus 派发给各界面
 */
public class MessageInfo {

    private int iCode;
    private String strMac = "";
    private int iParam = -1;
    private boolean blParam = false;
    private String strParam = "";
    private Object objects = null;
    /**
     * The array is stored and returned as the same reference, without copying, so a change made by
     * one holder is seen by every other holder.
     */
    private byte[] byteArray = null;

    public MessageInfo(int iCode) {
        this.iCode = iCode;
    }

    public MessageInfo(int iCode, String strMac) {
        this.iCode = iCode;
        this.strMac = strMac;
    }

    public int getICode() {
        return iCode;
    }

    public String getStrMac() {
        return strMac;
    }

    public int getIParam() {
        return iParam;
    }

    public void setIParam(int iParam) {
        this.iParam = iParam;
    }

    public boolean getBlParam() {
        return blParam;
    }

    public void setBlParam(boolean blParam) {
        this.blParam = blParam;
    }

    public String getStrParam() {
        return strParam;
    }

    public void setStrParam(String strParam) {
        this.strParam = strParam;
    }

    public Object getObjects() {
        return objects;
    }

    public void setObjects(Object objects) {
        this.objects = objects;
    }

    public byte[] getByteArray() {
        return byteArray;
    }

    public void setByteArray(byte[] byteArray) {
        this.byteArray = byteArray;
    }
}

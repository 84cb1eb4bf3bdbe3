/*
 * Holds the last parsed state of one device, keyed by MAC, including ID, state code, voltage, run
 * time, version and timers; online status is not stored but queried live from the application's
 * BLE connection state.
 */
package com.smart.rolleronlyble.data

import com.smart.rolleronlyble.DemoApplication

class RollerRunStateInfo(strMac: String) {
    var strMac = ""
    var strDevID: String = ""         //设备ID
    var iNowState: Int = 0xAA     //当前状态
    var fVoltage:Float = 0.0f         //电压，现在显示到小数点后2位
    var iMaxRunTime:Int = 0      //窗帘最大运行时间
    var strVersionInfo:String = ""      //版本号

    //对应的时间定时器信息，当前按最大6个处理
    var timerList = ArrayList<TimerInfoCache>()

    init {
        this.strMac = strMac
    }

    fun getOnline(): Boolean {
        return DemoApplication.getInstance().isBLEConnectState(strMac)
    }

    override fun toString(): String {
        return "RollerRunStateInfo(strMac='$strMac', strDevID='$strDevID', iNowState=$iNowState, fVoltage=$fVoltage, iMaxRunTime=$iMaxRunTime, strVersionInfo='$strVersionInfo', timerList=$timerList)"
    }
}

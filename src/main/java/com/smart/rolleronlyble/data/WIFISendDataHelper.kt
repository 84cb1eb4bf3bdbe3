/*
 * Bridges the app and one cloud-connected Wi-Fi device through a PanelDevice, as a single shared
 * instance. Outgoing hex text is put in a JSON property request and sent once, or resent by a
 * timer until a timeout event is posted. Incoming device events pass through the subscribed
 * callback, which keeps only the current device's WIFI_Band value and appends it to a receive
 * buffer. The buffer is split into checked 60-character frames, and RF result frames are posted on
 * EventBus. Call initIotDevInfo first, then subAllEvents; until then panelDevice is null, so sends
 * and subscriptions do nothing.
 */
package com.smart.rolleronlyble.data

import android.content.Context
import android.util.Log

import com.alibaba.fastjson.JSON
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback
import com.aliyun.iot.ilop.demo.page.bean.RequestPropertiesBean
import com.aliyun.iot.ilop.demo.page.bean.ResultData
import com.google.gson.Gson
import com.smart.rolleronlyble.DemoApplication
import com.zalleLia.data.WIFIMessageInfo
import com.taobao.accs.utl.ALog

import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus

class WIFISendDataHelper {

    private var panelDevice: PanelDevice? = null
    private var gson: Gson? = null
    internal var strIotID: String = ""
    /**
     * Received text not yet framed; it is kept across events because a frame can arrive split over
     * several WIFI_Band values, and it is reset whenever a new device is set up.
     */
    private var strReceiveDataBuffer: String? = ""
    internal var context: Context? = null

    constructor(mContext: Context) {
        gson = Gson()
        this.context = mContext
    }

    companion object {

        private var wifiSendDataHelper: WIFISendDataHelper? = null

        //单例
        fun getInstance(): WIFISendDataHelper
            {
                // Created on first call with the application instance, so every later caller
                // shares this device, buffer and timer state.
                if (wifiSendDataHelper == null) {
                    wifiSendDataHelper = WIFISendDataHelper(DemoApplication.getInstance())
                }
                return wifiSendDataHelper as WIFISendDataHelper
            }
    }

    /**
     * Frame layout: "AA" at 0-2, checked body at 2-56 whose last two characters (54-56) are the
     * type, checksum at 56-58, "BB" at 58-60. For example, "00AA…" first drops "00", then frames
     * from "AA".
     */
    private fun checkDataBufferWIFI(strIotID: String, strnewData: String) {
        strReceiveDataBuffer += strnewData;
        // Under 60 characters the loop stops and the remainder waits for the next event.
        while (strReceiveDataBuffer!!.length >= 60) {
            val strHead = strReceiveDataBuffer!!.substring(0, 2)
            if (!strHead.equals("AA", ignoreCase = true)) {
                strReceiveDataBuffer = strReceiveDataBuffer!!.substring(2)
            } else {
                val strTail = strReceiveDataBuffer!!.substring(58, 60)
                if (!strTail.equals("BB", ignoreCase = true)) {
                    // A bad tail drops only the two-character head, so a real "AA" later in the
                    // buffer can still be found.
                    strReceiveDataBuffer = strReceiveDataBuffer!!.substring(2)
                } else {
                    val strCheckSum = strReceiveDataBuffer!!.substring(56, 58)
                    val strcheckdata = strReceiveDataBuffer!!.substring(2, 56)
                    // The checksum covers only characters 2 to 56, so the head, checksum and tail
                    // are not part of it.
                    val strSumCode = CreateCmdType.makeChecksum(strcheckdata)
                    if (!strSumCode.equals(strCheckSum, ignoreCase = true)) {
                        strReceiveDataBuffer = strReceiveDataBuffer!!.substring(2)
                    } else {
                        val strRealData = strReceiveDataBuffer!!.substring(0, 60)
                        Log.e(
                            "WIFISendDataHelper",
                            "WIFIDev_Iot：" + strIotID + ",checkDataBuffer,接收 WIFI 有效数据:" + strRealData
                        )
                        //是否是wifi数据
                        val strTempType = strRealData.substring(54, 56)
                        if (strTempType.equals(CreateCmdType.CMD_TYPE_CTR_CHANNEL_RF_RESULT, ignoreCase = true)) {
                            //收到wifi指令
                            val wifiMessage = WIFIMessageInfo(WIFIMessageInfo.i_WIFI_RECEIVE_DATA, strIotID)
                            wifiMessage.strParam = strRealData
                            EventBus.getDefault().post(wifiMessage)
                        } else {
                            Log.e(
                                "WIFISendDataHelper",
                                "WIFIDev_Iot：" + strIotID + ",返回的数据不属于RF，则不用理会！"
                            )
                        }

                        // Only a frame that passed all checks is removed whole; frames of other
                        // types are consumed here too, just not posted.
                        strReceiveDataBuffer = strReceiveDataBuffer!!.substring(60)
                    }
                }
            }
        }
    }

    internal var strSendData = ""
    internal var iSendCount: Int = 0
    /**
     * Set back to 3 on every timer start, so only a change made while a timer is running has any
     * effect.
     */
    internal var iMaxSendCount = 3

    private fun sendData() {
        val requestPropertiesBean = RequestPropertiesBean()
        requestPropertiesBean.iotId = strIotID
        val itemsBean = RequestPropertiesBean.ItemsBean()
        // The outgoing data travels in the WIFI_AP_BSSID item of the property request.
        itemsBean.setWIFI_AP_BSSID(strSendData)
        requestPropertiesBean.items = itemsBean
        val strSetData = gson!!.toJson(requestPropertiesBean, RequestPropertiesBean::class.java)
        Log.e("WIFISendDataHelper", "WIFIDev_Iot：" + strIotID + ",发送数据：" + strSendData)
        // With no device, nothing is sent, but the timer still counts the attempt toward the
        // timeout.
        if (null != panelDevice) {
            panelDevice!!.setProperties(strSetData, object : IPanelCallback {
                override fun onComplete(isSuccess: Boolean, `object`: Any?) {
                    Log.e("WIFISendDataHelper", panelDevice?.iotId + "，发送数据，结果：" + isSuccess)

                }
            })
        }
    }

    /**
     * Stops any earlier timer first, so only one resend cycle runs; without the timeout flag, the
     * data is sent once and no timeout event follows.
     */
    fun StartSendData(strIotID: String, strData: String, isTimeOut: Boolean) {
        StopSend()
        this.strIotID = strIotID
        strSendData = strData
        iSendCount = 0
        if (isTimeOut) {
            startSendDataByTimer(true)
        } else {
            sendData()
        }
    }


    fun StopSend() {
        startSendDataByTimer(false)
    }

    internal var sendTimerInfo = Timer()


    /**
     * Replacing the device needs subAllEvents again, because the earlier subscription belonged to
     * the uninitialised PanelDevice.
     */
    fun initIotDevInfo(strIotID: String) {
        if (null != panelDevice) {
            panelDevice!!.uninit()
        }

        panelDevice = PanelDevice(strIotID)
        strReceiveDataBuffer=""
    }

    fun uninitIotDevInfo() {
        if (null != panelDevice) {
            panelDevice!!.uninit()
        }
        panelDevice = null
    }

    internal fun startSendDataByTimer(isSendTimer: Boolean) {
        // Cancelling on each call also serves StopSend and the timeout path, which pass false.
        sendTimerInfo.cancel()
        if (isSendTimer) {
            iSendCount = 0
            iMaxSendCount = 3
            // A cancelled java.util.Timer cannot schedule again, so each start makes a new one.
            sendTimerInfo = Timer()
            sendTimerInfo.schedule(object : TimerTask() {
                override fun run() {
                    // Delay 0, period 5000 ms: sends at 0, 5 and 10 s. At 15 s the count is 3, so
                    // the timeout event i_WIFI_SEND_DATA_RESULT is posted and the timer stops itself.
                    if (iSendCount >= iMaxSendCount) {
                        Log.e("WIFISendDataHelper", "$strIotID，WIFI数据发送超时！")
                        val wifiMessage=WIFIMessageInfo(WIFIMessageInfo.i_WIFI_SEND_DATA_RESULT,strIotID)
                        wifiMessage.strParam="wifi数据,发送超时！"
                        EventBus.getDefault().post(wifiMessage)
                        // Runs on the timer's own thread and cancels that same timer, so no
                        // further runs follow the timeout event.
                        startSendDataByTimer(false)
                    } else {
                        iSendCount++
                        sendData()
                    }
                }
            }, 0, 5000)
        }
    }

    /**
     * Registered by subAllEvents; events whose source id differs from the current device's id
     * return early.
     */
    private val eventCallback =
        IPanelEventCallback { srciotid, topic, data ->

            ALog.e(
                "WIFISendDataHelper",
                "Topic channel,接收数据,IotID=" + srciotid + ",Topic=" + topic + ",data=" + data
            )

            val b = srciotid?.equals(panelDevice?.iotId, ignoreCase = true)
            if (!b!!){return@IPanelEventCallback}

            val strData = data.toString()
            // Only payloads containing WIFI_Band are parsed; all other topics are logged and
            // ignored.
            val nIndex = strData.indexOf("WIFI_Band")
            if (nIndex >= 0) {//wifi信息返回
                val resultData = JSON.parseObject(strData, ResultData::class.java)
                val strIotID = resultData.iotId
                val strBanData = resultData.items.wifI_Band.value
                //通知UI界面
                checkDataBufferWIFI(strIotID, strBanData)

            }
        }

    /**
     * Does nothing before initIotDevInfo; the result callback only logs whether the subscription
     * succeeded.
     */
    fun subAllEvents() {
        if (null != panelDevice) panelDevice!!.subAllEvents(
            eventCallback,
            object : IPanelCallback {
                override fun onComplete(isSuccess: Boolean, o: Any?) {
                    ALog.e("WIFISendDataHelper", isSuccess.toString() + "subAllEvents==" + o)
                }
            })
    }


}

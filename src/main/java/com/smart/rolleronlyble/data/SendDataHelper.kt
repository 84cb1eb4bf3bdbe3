/*
 * Sends a hex command string to a BLE device's write characteristic, either once or repeatedly on
 * a timer, and reports each outcome as a MessageInfo with code 16384 posted on the EventBus.
 * StartSendData stores the target MAC and payload and resets the counter; then sendData writes
 * directly, or startSendDataByTimer writes every 5 seconds until the retry limit is hit. The timer
 * task and the write callback share strBLEDevMac, strSendData and iSendCount, and either one can
 * cancel the timer. StopSend should run before a new send so that an old timer stops resending old
 * data.
 */
package com.smart.rolleronlyble.data

import android.content.Context
import android.util.Log
import com.inuker.bluetooth.library.connect.response.BleWriteResponse
import com.smart.rolleronlyble.ClientManager
import com.smart.rolleronlyble.util.Utils
import com.zalleLia.data.MessageInfo
import org.greenrobot.eventbus.EventBus
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

/**
 * 用于发送数据的工具类
 */
class SendDataHelper(
    private val context: Context,
    private var mService: UUID,
    private var mCharacterRead: UUID,
    private var mCharacterWrite: UUID
) {

    /// 已发送次数
    internal var iSendCount :Int = 0;

    /// 要发送的数据
    internal var strSendData = ""

    /// 要发送的蓝牙Mac
    internal var strBLEDevMac = ""

    /// 最大发送次数
    internal var iMaxSendCount :Int = 3;

    /// 定时发送数据的定时器
    internal var sendTimerInfo: Timer = Timer();

    // 启动发送
    fun StartSendData(strMac: String, strData: String, isTimeOut: Boolean){
        // 先停止发送
        StopSend();

        // Stored in fields because the timer task and the write callback read them later, after
        // this call has returned.
        strBLEDevMac = strMac;
        strSendData = strData;
        iSendCount = 0;

        // With isTimeOut the write repeats until the limit is reached; without it exactly one
        // write is made, with no timeout event.
        if(isTimeOut)
        {
            // 定时发送
            startSendDataByTimer(true);
        }
    else{
            sendData();
        }
    }

    // 这里采用定时器发送
    internal fun startSendDataByTimer(isSendTimer: Boolean){
        // A cancelled java.util.Timer cannot be scheduled again, which is why a fresh Timer is
        // created below rather than reusing this one.
        sendTimerInfo.cancel();
        if (!isSendTimer) {
            return;
        }

        iSendCount = 0;

        // 最大发送次数设为3
        iMaxSendCount = 3;

        sendTimerInfo = Timer();
        // 每5秒发送1次，达到最大发送次数后中断发送
        sendTimerInfo.schedule(object : TimerTask() {
            // Runs on the Timer's own background thread, so the EventBus posts and BLE writes made
            // from here come from that thread.
            override fun run() {

                // The counter is raised before each write, so with a limit of 3 the writes happen
                // at 0, 5 and 10 seconds, and the tick at 15 seconds reports the timeout.
                if (iSendCount >= iMaxSendCount) {
                    // 停止发送
                    Log.e("SendDataHelper", "$strBLEDevMac，数据发送超时！");

                    // The timeout is reported like a write failure: same code and MAC, false flag,
                    // and a text reason.
                    val mi = MessageInfo(16384, strBLEDevMac);
                    mi.setBlParam(false);
                    mi.setStrParam("数据发送超时");
                    EventBus.getDefault().post(mi);

                    // 关闭定时器
                    startSendDataByTimer(false);
                } else {
                    iSendCount++;

                    // 发送数据
                    sendData();
                }
            }
        }, 0, 5000);
    }

    // 停止发送
    fun StopSend(){
        startSendDataByTimer(false);
    }

    private fun sendData(){
        // Reads the shared fields at call time, so a timer tick that fires after StartSendData
        // sends the newest data to the newest MAC.
        Log.e("SendDataHelper", "$strBLEDevMac，发送数据：$strSendData");
        //发送数据给蓝牙
        val bs = Utils.hexStringToBytes(strSendData);
        val mClient = ClientManager.getClient();
        // Throws a NullPointerException if ClientManager has no client yet.
        mClient!!.write(strBLEDevMac, mService, mCharacterWrite, bs, object : BleWriteResponse {
            override fun onResponse(code: Int) {
                Log.e("SendDataHelper", "$strBLEDevMac，发送数据结果：code：$code :" + com.inuker.bluetooth.library.Code.toString(code));
                // A success posts true but leaves the timer running, so timed mode keeps resending
                // until the limit or a StopSend.
                if (code == 0) {
                    val mi = MessageInfo(16384, strBLEDevMac);
                    mi.setBlParam(true);
                    EventBus.getDefault().post(mi);
                } else {
                    Log.e("SendDataHelper", "$strBLEDevMac，发送数据失败！code：${com.inuker.bluetooth.library.Code.toString(code)}");

                    // The timer is stopped before the failure is posted, so no further retries run
                    // after a failed write.
                    StopSend();

                    val mi = MessageInfo(16384, strBLEDevMac);
                    mi.setBlParam(false);
                    mi.setStrParam(com.inuker.bluetooth.library.Code.toString(code));
                    EventBus.getDefault().post(mi);
                }
            }
        })
    }
}

/*
 * Shows the current room's device timers in a swipe list and lets the user add, edit, enable or
 * delete them, sending each change as a command over BLE or through the WiFi send helper. The list
 * is never changed locally after a command; it is rebuilt only when an EventBus MessageInfo with
 * the timer-info code arrives for the room's BLE MAC. WiFi replies are parsed into device state
 * under that same MAC, which is what triggers that rebuild path. onCreate must set the MAC, build
 * the UI and register on EventBus before sending the first command (action 1), so that the reply
 * can be handled.
 */
package com.smart.rolleronlyble.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.aliyun.iot.demo.R
import com.smart.rolleronlyble.BaseActivity
import com.smart.rolleronlyble.DemoApplication
import com.smart.rolleronlyble.adapter.TimerListSlideAdapter
import com.smart.rolleronlyble.data.CreateCmdType
import com.smart.rolleronlyble.data.DeviceStateInfoHelper
import com.smart.rolleronlyble.data.TimerInfoCache
import com.smart.rolleronlyble.data.WIFISendDataHelper
import com.smart.rolleronlyble.view.AreaAddWindowHint
import com.smart.rolleronlyble.view.SlideRecyclerView
import com.smart.rolleronlyble.view.widget.SetTimerInfoWindow
import com.zalleLia.data.MessageInfo
import com.zalleLia.data.WIFIMessageInfo

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TimerManageActivity : BaseActivity() {

    /**
     * Created in initUI and used by the event handlers, which is why initUI runs before EventBus
     * registration in onCreate.
     */
    lateinit var timerListSlideAdapter: TimerListSlideAdapter

    //当前展示的定时器列表
    var timerList = ArrayList<TimerInfoCache>()

    //当前学习中的蓝牙mac
    var strNowStudyingMac = ""

    // 本地编辑定时
    private fun editTimerInfo(iPosition: Int) {

        var newTimerInfo: TimerInfoCache? = null

        // A negative position means "add": a fresh cache gets the lowest free timer number;
        // otherwise the existing entry is edited.
        if (iPosition < 0) {
            val iNewTimerID = getNewTimerID()
            newTimerInfo = TimerInfoCache(iNewTimerID)
        } else {
            newTimerInfo = timerList.get(iPosition)
        }

        val enTitmerWindow = SetTimerInfoWindow(mContext,
                R.style.dialog_style, object : SetTimerInfoWindow.PeriodListener {
            override fun refreshListener(newTimerInfo: TimerInfoCache) {
                // New and edited timers are both sent as action 2, the same action the enable
                // toggle uses.
                editTimerInfoCMD(2, newTimerInfo)
            }
        }, newTimerInfo)

        enTitmerWindow.show()
    }


    private fun editTimerInfoCMD(iAction: Int, updateTimerInfoCache: TimerInfoCache?) {

        // Picks the channel: BLE when connected, else the RF constant only if the room has a
        // non-empty bound IoT ID and iIotDevState is 1, else "" to abort.
        val strSendChannelType: String

        if (DemoApplication.getInstance().isBLEConnectState(strNowStudyingMac)) {
            strSendChannelType = CreateCmdType.CMD_TYPE_CTR_CHANNEL_BLE
        } else if (!DemoApplication.getInstance().isBLEConnectState(strNowStudyingMac) &&
                !RoomListActivity.getInstance().getNowCtrRoomInfo().strRoomBindDevIotID
                        .equals("") &&
                RoomListActivity.getInstance().getNowCtrRoomInfo().iIotDevState == 1
        ) {
            strSendChannelType = CreateCmdType.CMD_TYPE_CTR_CHANNEL_RF
        } else {
            strSendChannelType = ""
        }
        // With no usable channel the user gets a toast and nothing is sent, so no loading dialog
        // is left open.
        if (strSendChannelType.equals("")) {
            showToast(getString(R.string.shebei_doubuzai))
            return
        }

        // The dialog stays up until a timer-info message, a WiFi data reply or a WiFi send result
        // dismisses it.
        getLoadingDialog().showAndMsg(getString(R.string.shaohou))
        val cmdByte = CreateCmdType.getCMDTimerInfoByCMD(iAction, updateTimerInfoCache, strNowStudyingMac,
                strSendChannelType)

        // Any channel other than BLE, including the RF constant, is sent through the WiFi helper
        // to the room's bound IoT ID.
        when {
            strSendChannelType.equals(CreateCmdType.CMD_TYPE_CTR_CHANNEL_BLE) -> //蓝牙控制
            {
                val strTxUUID = RoomListActivity.getInstance().getNowCtrRoomInfo()
                        .getStrRoomBLEDevMac1()

                DemoApplication.getInstance().startSendDataByBLE(strTxUUID, cmdByte, true)

            }
            else -> //WIFI控制
            {

                val strTxIotID = RoomListActivity.getInstance()
                        .getNowCtrRoomInfo().getStrRoomBindDevIotID()
                WIFISendDataHelper.getInstance().StartSendData(strTxIotID, cmdByte, true)
            }
        }
    }


    //给定时器编辑出空的PeriodID
    private fun getNewTimerID(): Int {

        // Stays -1 when numbers 1 to 6 are all taken; the add button already refuses at 6 entries.
        var iNewID = -1

        val tempTimerList = timerList

        // Returns the lowest number in 1..6 that no entry uses, e.g. entries numbered 1, 2 and 4
        // give 3.
        for (i in 1..6) {

            var isAlreadyInclude = false

            val size = tempTimerList.size
            for (j in 0 until size) {

                val periodCache = tempTimerList.get(j)
                val iTimerID = periodCache.iNumber

                if (iTimerID == i) {
                    isAlreadyInclude = true
                    break
                }
            }

            if (!isAlreadyInclude) {
                iNewID = i
                break
            }
        }
        return iNewID
    }

    private fun initUI() {


        timerListSlideAdapter = TimerListSlideAdapter(mContext, timerList, object :
                TimerListSlideAdapter.OnSelectDevDataListener {
            override fun onSelectDevChangeEnable(iPosition: Int, isWillEnable: Boolean) {
                // The entry's isEnable is flipped before the command is sent; the list is rebuilt
                // later from the device's reply.
                var cache = timerList.get(iPosition)

                cache.isEnable = isWillEnable
                editTimerInfoCMD(2, cache)
            }

            override fun onSelectDevEditListener(iPosition: Int) {
                editTimerInfo(iPosition)
            }

            override fun onSelectDevRemoveListener(iPosition: Int) {


                // Deletion waits for confirmation, then sends action 3; the row disappears only
                // when the refreshed timer list arrives.
                areaAddWindowHint.setMsgAndShow(getString(R.string
                        .queding_shanchu_dingshi), object : AreaAddWindowHint.PeriodListener {
                    override fun refreshListener() {
                        var cache = timerList.get(iPosition)
                        editTimerInfoCMD(3, cache)
                    }

                    override fun cancelListener() {

                    }
                }, false)
            }
        })

        val slideTimerView = findViewById<SlideRecyclerView>(R.id.slideTimerView)
        slideTimerView.adapter = timerListSlideAdapter
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        slideTimerView.layoutManager = layoutManager

        findViewById<TextView>(R.id.tvBack).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.imgAddTimer).setOnClickListener {
            // Six is the same limit getNewTimerID searches, so adding is blocked once all numbers
            // could be in use.
            if (timerList.size == 6) {
                showToast(getString(R.string.dadao_zuida))
            } else {
                editTimerInfo(-1)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessageInfo(msg: MessageInfo) {
        if (msg.getICode() == CreateCmdType.TYPE_TIMER_INFO) {
            val strMac = msg.getStrMac()

            // Messages for other devices are ignored, so another room's timers never replace this
            // list.
            if (!strMac.equals(
                            RoomListActivity.getInstance().getNowCtrRoomInfo().getStrRoomBLEDevMac1())) {
                return
            }
            getLoadingDialog().dismiss()

            timerList.clear()
            timerList.addAll(DeviceStateInfoHelper
                    .getInstance().getRollerStateByMac(strMac).timerList)

            // sort() needs TimerInfoCache to be Comparable, and the rows follow that order.
            timerList.sort()

            timerListSlideAdapter.notifyDataSetChanged()
            // An empty list shows the llNoTimer placeholder instead of the list.
            if (timerList.size == 0) {
                findViewById<LinearLayout>(R.id.llNoTimer).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.llNoTimer).visibility = View.GONE
            }

            // At six timers the add button is hidden, not just refused.
            if (timerList.size == 6) {
                findViewById<ImageView>(R.id.imgAddTimer).visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.imgAddTimer).visibility = View.VISIBLE
            }
        } else if (msg.getICode() == 0) {
            val strTXMAC = msg.getStrMac()

            if (!RoomListActivity.getInstance().getNowCtrRoomInfo().getStrRoomBLEDevMac1()
                            .equals(strTXMAC)) {
                return
            }

            val iParam = msg.getIParam()

            // Params 1 and 2 are accepted but do nothing; only param 3 for the MAC being worked on
            // opens the hint.
            if (iParam == 1) {
            } else if (iParam == 2) {
            } else if (iParam == 3) {
                if (msg.getStrMac().equals(strNowStudyingMac)) {
                    areaAddWindowHint.setMsgAndShow(getString(R.string.lanya_lianjie_duankai),
                            object : AreaAddWindowHint.PeriodListener {
                        override fun refreshListener() {
                            val intent2 = Intent(mContext, RoomListActivity::class.java)
                            // CLEAR_TOP returns to the existing RoomListActivity and finishes the
                            // activities above it, this one included.
                            intent2.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            startActivity(intent2)
                        }

                        override fun cancelListener() {

                        }


                    }, true)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWifiReceiveMessageInfo(wifiMsg: WIFIMessageInfo) {

        val iMessageCode = wifiMsg.iCode
        if (iMessageCode == WIFIMessageInfo.i_WIFI_CONNECT_STATE) {

        } else if (iMessageCode == WIFIMessageInfo.i_WIFI_BIND_STATE) {
            val strIotID = wifiMsg.strIotID

            // WiFi events are filtered by the room's bound IoT ID rather than by MAC.
            if (!strIotID
                            .equals(RoomListActivity.getInstance().getNowCtrRoomInfo().strRoomBindDevIotID)) {
                return
            }

        } else if (iMessageCode == WIFIMessageInfo.i_WIFI_RECEIVE_DATA) {
            val strIotID = wifiMsg.strIotID

            if (!strIotID
                            .equals(RoomListActivity.getInstance().getNowCtrRoomInfo().strRoomBindDevIotID)) {
                return
            }

            val strParam = wifiMsg.strParam

            // The loading dialog is closed and resending is stopped. The payload is then stored
            // under the room's BLE MAC, the same key the timer-info handler reads.
            getLoadingDialog().dismiss()
            WIFISendDataHelper.getInstance().StopSend()

            DeviceStateInfoHelper.getInstance().analysisDataByMAC(RoomListActivity
                    .getInstance().getNowCtrRoomInfo().getStrRoomBLEDevMac1(), strParam)
        } else if (iMessageCode == WIFIMessageInfo.i_WIFI_SEND_DATA_RESULT) {
            val strIotID = wifiMsg.strIotID

            if (!strIotID
                            .equals(RoomListActivity.getInstance().getNowCtrRoomInfo().strRoomBindDevIotID)) {
                return
            }

            getLoadingDialog().dismiss()

            // The toast shows the raw IoT ID and result string joined by ":::".
            showToast(wifiMsg.strIotID + ":::" + wifiMsg.strParam)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_timer_manage)

        // Must be set before initUI and the first command, because channel selection reads it.
        strNowStudyingMac = RoomListActivity.getInstance().getNowCtrRoomInfo()
                .getStrRoomBLEDevMac1()

        initUI()

        EventBus.getDefault().register(this)
        // Action 1 with no cache is sent once at start; its reply is what fills the list the first
        // time.
        editTimerInfoCMD(1, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops EventBus from calling handlers on a destroyed activity.
        EventBus.getDefault().unregister(this)
    }
}

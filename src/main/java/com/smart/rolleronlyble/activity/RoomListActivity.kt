/*
 * Shows the rooms saved in the local room database as a two-column grid, and lets the user add,
 * rename and delete rooms. Tapping a room with a BLE MAC starts a connection through the
 * application object. The outcome comes back as EventBus MessageInfo events, which
 * onReceiveMessageInfo handles step by step: a connect sends a state query, the state reply opens
 * a control screen, and a disconnect of the tapped device falls back to asking the cloud whether
 * its bound device is online. strWillConnectDevMac and iID carry the tapped room across these
 * asynchronous events. isTaskTopShow makes most events be ignored while another screen covers this
 * one.
 */
package com.smart.rolleronlyble.activity

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder
import com.aliyun.iot.aep.sdk.login.ILoginCallback
import com.aliyun.iot.aep.sdk.login.ILogoutCallback
import com.aliyun.iot.aep.sdk.login.LoginBusiness
import com.aliyun.iot.demo.R
import com.inuker.bluetooth.library.BluetoothService
import com.smart.hlk_b50.adapter.RoomListAdapter
import com.smart.rolleronlyble.BaseActivity
import com.smart.rolleronlyble.DemoApplication
import com.smart.rolleronlyble.dao.RoomInfoDao
import com.smart.rolleronlyble.data.CreateCmdType
import com.smart.rolleronlyble.data.DeviceStateInfoHelper
import com.smart.rolleronlyble.data.RoomInfoCache
import com.smart.rolleronlyble.util.FTPUtils
import com.smart.rolleronlyble.util.Utils
import com.smart.rolleronlyble.view.AddMenuWindowDialog
import com.smart.rolleronlyble.view.AreaAddWindow
import com.smart.rolleronlyble.view.AreaAddWindowHint
import com.zalleLia.data.MessageInfo

import java.io.Serializable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class RoomListActivity : BaseActivity() {
    private lateinit var roomListAdapter: RoomListAdapter
    /**
     * Backing list of roomListAdapter. It is replaced only in initView, before the adapter is
     * built. After that it is changed only in place, so list positions and adapter positions stay
     * the same.
     */
    private var roomList = ArrayList<RoomInfoCache>()
    /**
     * Set when a room is tapped and cleared when its flow ends or fails. The event handler only
     * acts on connection, error, scan and status events whose MAC equals this value.
     */
    private var strWillConnectDevMac = ""
    private var iID = 0 //用于保存将要连接的设备，对应的 id
    /**
     * True between onResume and onPause. The handler's connection, error, scan and status branches
     * return early while it is false, so a covered screen does not show toasts or navigate.
     */
    private var isTaskTopShow = false
    private lateinit var mBluetoothAdapter: BluetoothAdapter
    /**
     * Keyed by device address, so a device seen again replaces its entry. It is cleared when
     * scanDevice(true) starts a scan and filled by scan events.
     */
    private var scanBLEDevMap = HashMap<String, BluetoothDevice>()
    /**
     * Starts at construction time, not at zero. A first back press within 1500 ms of the activity
     * being created therefore exits at once.
     */
    private var LastBackTime: Long = System.currentTimeMillis() // 上次按下返回键的时刻
    /**
     * Assigned in the disconnect branch, in gotoOtherActivityByRoomID and on delete. Reading it
     * before any of these has run throws, because it is lateinit.
     */
    private lateinit var nowSelectRoomInfo: RoomInfoCache // 当前选中的房间信息
    fun getNowCtrRoomInfo():RoomInfoCache{
        return nowSelectRoomInfo
    }
    /**
     * The static instance is stored first, so getInstance works for the rest of setup. The event
     * subscription is made after the list and adapter exist, since the handler's branches use
     * them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_list)
        roomListActivity = this
        initView()
        initBLE()
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so a destroyed activity gets no more events.
        EventBus.getDefault().unregister(this)
    }
    override fun onPause() {
        super.onPause()
        isTaskTopShow = false
    }
    override fun onResume() {
        super.onResume()
        isTaskTopShow = true
        // Runs on every resume. It starts a background connection attempt only while FTPUtils
        // reports it is not connected.
        checkFTPClient()
    }
    /**
     * If the device has no Bluetooth adapter, the screen shows a toast and closes.
     * mBluetoothAdapter is then never set, and the return keeps the later lines from using it.
     */
    private fun initBLE() {
        // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val adapter = bluetoothManager.adapter
        // Checks if Bluetooth is supported on the device.
        if (adapter == null) {
            showToast(getString(R.string.bu_zhichi_lanya))
            finish()
            return
        }
        mBluetoothAdapter = adapter
        // The application object gets the adapter before any connect or scan call it serves from
        // this screen.
        DemoApplication.getInstance().initBLEClass(mBluetoothAdapter)
        if (!mBluetoothAdapter.isEnabled) {
            // Turns Bluetooth on directly when it is off, without asking the user first.
            mBluetoothAdapter.enable()
        }
    }

    /**
     * MAIN thread mode delivers every event on the UI thread, so dialogs, toasts and startActivity
     * can be called here directly. The branch is chosen by iCode, and for iCode 0 by iParam.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessageInfo(msg: MessageInfo) {
        if (msg.iCode == 0) { //蓝牙
            when (msg.iParam) {
                1 -> showToast(getString(R.string.lianjiezhong))
                2 -> {
                    if (!isTaskTopShow) {
                        return
                    } //本界面不在栈顶时不处理
                    showToast(getString(R.string.lianjie_chenggong))
                    // Only the device the user tapped is queried. The loading dialog shown here is
                    // dismissed by the device-status branch or the error branch.
                    if (msg.strMac.equals(strWillConnectDevMac)) {
                        getLoadingDialog().showAndMsg(getString(R.string.chaxun_zhuangtai))
                        // Builds the state-query command for the BLE channel. The device's reply
                        // arrives later as a TYPE_DEV_STATUS event, which the last branch handles.
                        val strEnsureCmd = CreateCmdType.getQueryRunStateAndSyncTime(strWillConnectDevMac, CreateCmdType.CMD_TYPE_CTR_CHANNEL_BLE)
                        DemoApplication.getInstance().startSendDataByBLE(strWillConnectDevMac, strEnsureCmd, true)
                    }
                }
                3 -> {
                    val strMac = msg.strMac
                    if (!isTaskTopShow) {
                        return
                    } //本界面不在栈顶时不处理
                    if (strMac.equals(strWillConnectDevMac)) {//当将要连接的设备，断开时就不连接了
                        // Finds the room by the saved iID, not by MAC, so it still finds the
                        // tapped room if another room's MAC field matches too.
                        var position = -1
                        for (i in roomList.indices) {
                            if (roomList[i].iid == iID) {
                                position = i
                                break
                            }
                        }
                        // If the room is no longer in the list, for example because it was
                        // deleted, nothing is shown. strWillConnectDevMac is still cleared below.
                        if (position != -1) {
                            getLoadingDialog().dismiss()
                            nowSelectRoomInfo = roomList[position]
                            if (getNowCtrRoomInfo().strRoomBindDevIotID.equals("")){ //没有绑定
                                Toast.makeText(this@RoomListActivity,strMac+getString(R.string.lanya_lianjie_shibai_wu_banlv),Toast.LENGTH_LONG).show()
                            }else{ // 绑定了
                                // When the user is logged in, the bound cloud device is queried at
                                // once. Otherwise a hint dialog offers login, and a successful
                                // login runs the same query. That query reads getNowCtrRoomInfo()
                                // only when login succeeds, so it uses whichever room is selected
                                // at that moment.
                                if (LoginBusiness.isLogin()){ //登录了
                                    queryIotDevStatus(getNowCtrRoomInfo().strRoomBindDevIotID)
                                }else{
                                    areaAddWindowHint.setMsgAndShow(getString(R.string.zhanghao_wei_denglu),object :AreaAddWindowHint.PeriodListener {
                                        override fun refreshListener() {
                                            LoginBusiness.login(object : ILoginCallback {
                                                override fun onLoginFailed(p0: Int, p1: String?) {
                                                    Toast.makeText(this@RoomListActivity,getString(R.string.denglu_shibai),Toast.LENGTH_LONG).show()
                                                }

                                                override fun onLoginSuccess() {
                                                    queryIotDevStatus(getNowCtrRoomInfo().strRoomBindDevIotID)
                                                }
                                            })
                                        }
                                        override fun cancelListener() {}
                                    },false,getString(R.string.quxiao),getString(R.string.qianwang))
                                }
                            }
                        }
                        // Clearing the pending MAC makes later events for this device fall through
                        // every MAC check above and below.
                        strWillConnectDevMac = ""
                    }
                }
            }
        } else if (msg.iCode == 16384) { //错误信息
            if (!isTaskTopShow) {
                return
            }
            if (!msg.blParam) { //错误消息
                getLoadingDialog().dismiss()
                showToast(msg.strMac + " : " + msg.strParam)
                if (msg.strMac.equals(strWillConnectDevMac)) {
                    DemoApplication.getInstance().disConnectBLEDev(strWillConnectDevMac, "")
                    strWillConnectDevMac = ""
                }
            }
        } else if (msg.iCode == 24576) { //扫描信息
            if (!isTaskTopShow) {
                return
            }
            // The payload must be a BluetoothDevice, or this cast throws. Every scanned device is
            // recorded, even ones that are not being connected.
            val bluetoothDevice = msg.objects as BluetoothDevice //获取到蓝牙设备
            scanBLEDevMap[bluetoothDevice.address] = bluetoothDevice
            val rssi = msg.iParam
            val scanRecord = msg.byteArray
            // Once the tapped device shows up in a scan, scanning stops before the connect starts.
            // The same connecting dialog is shown as after a tap.
            if (bluetoothDevice.address.equals(strWillConnectDevMac)) {
                scanDevice(false)
                getLoadingDialog().showAndMsg(getString(R.string.zhengzai_lianjie))
                DemoApplication.getInstance().startConnectBLEDev(strWillConnectDevMac)
            }
        } else if (msg.iCode == 65536) {
            val id = msg.iParam
            val roomInfoDao = RoomInfoDao(mContext)
            val roomInfo = roomInfoDao.queryRoomInfoByID(id)
            roomInfoDao.closeDb()
            for (i in roomList.indices) {
                if (roomList[i].iid == id) {
                    roomList[i] = roomInfo
                    roomListAdapter.notifyItemChanged(i)
                    break
                }
            }
        } else if (msg.iCode == CreateCmdType.TYPE_DEV_STATUS) {
            if (!isTaskTopShow) {
                return
            }
            val strMac = msg.strMac
            if (!strMac.equals(strWillConnectDevMac)) {
                return
            }
            getLoadingDialog().dismiss()
            for (i in roomList.indices) {
                if (roomList[i].strRoomBLEDevMac1.equals(strMac)) {
                    gotoOtherActivityByRoomID(roomList[i].iid)
                    break
                }
            }
        }
    }

    /**
     * Holds the most recently created instance. getInstance throws if no instance has been created
     * yet.
     */
    companion object{
        private lateinit var roomListActivity:RoomListActivity
        fun getInstance():RoomListActivity{
            return roomListActivity
        }
    }
    private fun initView() {
        //版本展示和跳转到政策说明界面
        findViewById<TextView>(R.id.tvVersion).text = "V " + Utils.getVersion(this)
        findViewById<TextView>(R.id.tvPolicy).setOnClickListener {
            startActivity(
                Intent(this@RoomListActivity, ServicePolicyInfoActivity::class.java)
            )
        }
        // Rooms are read once here. Later changes are applied to roomList in place and through
        // adapter notifications, not by reloading.
        val roomInfoDao = RoomInfoDao(DemoApplication.getInstance())
        roomList = roomInfoDao.queryAllRoomInfo()
        roomInfoDao.closeDb()
        if (roomList.size == 0){
            findViewById<LinearLayout>(R.id.llNoRoom).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        }else{
            findViewById<LinearLayout>(R.id.llNoRoom).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        }
        roomListAdapter = RoomListAdapter(roomList, mContext)
        // Both the pending MAC and the room id are recorded before the branch. A room without a
        // MAC opens AddDeviceActivity with the room as a Serializable extra; any other room starts
        // a BLE connection and waits for events.
        roomListAdapter.onItemClickListener = (object : RoomListAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                strWillConnectDevMac = roomList[position].strRoomBLEDevMac1 //将要连接的线性棒蓝牙MAC
                iID = roomList[position].iid // 将要连接线性棒房间id
                if (roomList[position].strRoomBLEDevMac1.equals("")) {
                    startActivity(
                        Intent(this@RoomListActivity, AddDeviceActivity::class.java)
                            .putExtra("RoomInfo", roomList[position] as Serializable)
                    )
                } else {
                    getLoadingDialog().showAndMsg(getString(R.string.zhengzai_lianjie))
                    DemoApplication.getInstance().startConnectBLEDev(strWillConnectDevMac)
                }
            }

            override fun onMenuClick(view: View?, position: Int) {
                // Receives the tapped position, which the rename and delete callbacks later use to
                // index roomList.
                AddMenuSelect(position)
            }

            override fun onItemLongClick(view: View?, position: Int) {

            }
        })
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            GridLayoutManager(this@RoomListActivity, 2)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = roomListAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        findViewById<ImageView>(R.id.imgAddRoom).setOnClickListener {
            // Existing names are collected and passed to the dialog through setHavedNameList,
            // below.
            val haveNameList = ArrayList<String>()
            for (roomInfo in roomList) {
                haveNameList.add(roomInfo.strRoomName)
            }
            tuichudenglu()//退出登录
            val areaAddWindow = AreaAddWindow(
                mContext,
                R.style.dialog_style,
                getString(R.string.tianjia_fangjian),
                object : AreaAddWindow.PeriodListener {
                    override fun refreshListener(name: String?) {
                        // The room is inserted and then read back by name, so insertRoomInfo holds
                        // the row as stored in the database, including its iid. That lookup finds
                        // the new row only if the name is unique in the table.
                        val roomInfo = RoomInfoCache(name!!)
                        val demoApplication = DemoApplication.getInstance()
                        val roomInfoDao = RoomInfoDao(demoApplication)
                        roomInfoDao.insertSingleData(roomInfo)
                        val insertRoomInfo = roomInfoDao.queryRoomInfoByName(name)
                        roomInfoDao.closeDb()
                        roomList.add(insertRoomInfo)
                        // The new room is appended, so notifying the last index animates only that
                        // cell. The empty-state view is hidden because the list now has at least
                        // one room.
                        roomListAdapter.notifyItemInserted(roomList.size - 1)
                        findViewById<LinearLayout>(R.id.llNoRoom).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                        // After creating a room, the user goes straight to AddDeviceActivity to
                        // attach a device to it.
                        var intent =  Intent(this@RoomListActivity, AddDeviceActivity::class.java)
                        intent?.let {
                            startActivity(
                                    it
                                        .putExtra("RoomInfo", insertRoomInfo)
                            )
                        }
                    }
                },""
            )
            areaAddWindow.setHavedNameList(haveNameList)
            areaAddWindow.show()
        }
    }

    /**
     * initFTPSetting runs on a new thread, because it connects over the network and must not block
     * the UI thread. A failure is logged and shown as a toast.
     */
    private fun checkFTPClient() { //保证FTP连接已经建立
        val ftpUtils = FTPUtils.getInstance()
        if (!ftpUtils.isFTPConnected) {
            object : Thread() {
                override fun run() {
                    super.run()
                    val isInitFTP = FTPUtils.getInstance().initFTPSetting()
                    Log.e("RoomListActivity", "isInitFTP:$isInitFTP")
                    if (!isInitFTP) {
                        showToast(getString(R.string.fuwu_chushihua_shibai))
                    }
                }
            }.start()
        }
    }
    /**
     * 按蓝牙MAC查找房间，并跳转到对应界面
     * */
    private fun selectRoom(strMac: String) {
        for (i in roomList.indices) {
            if (roomList[i].strRoomBLEDevMac1.equals(strMac)) {
                gotoOtherActivityByRoomID(roomList[i].iid)
                break
            }
        }
    }

    /**
     *  扫描设备
     *  @param enable BLE操作使能
     * */
    private fun scanDevice(enable:Boolean){
        // Starting a scan clears earlier results, so scanBLEDevMap only holds devices seen in the
        // current scan.
        if (enable){ // 扫描设备
            scanBLEDevMap.clear()
            DemoApplication.getInstance().startScanBLEDev()
        }else{ //停止扫描设备
            DemoApplication.getInstance().stopScanBLEDev()
        }
    }

    /**
     * 前往轨道行为界面
     * @param iRoomID 房间id
     * */
    fun gotoOtherActivityByRoomID(iRoomID:Int){
        // The loop reads the room's state from DeviceStateInfoHelper by its MAC. A state of 170
        // for the matching room returns at once, and the pending MAC stays set. If no room has
        // iRoomID, the loop finds nothing and iNowState keeps its starting value of 170. That does
        // not hit the early return, so control falls through to the else branch and opens
        // CtrDeviceActivity without changing nowSelectRoomInfo.
        var iNowState = 170
        for (i in roomList.indices) {
            if (roomList[i].iid == iRoomID) {
                iNowState = DeviceStateInfoHelper.getInstance().getRollerStateByMac(roomList[i].strRoomBLEDevMac1).iNowState
                if (iNowState == 170) {
                    return
                }
                nowSelectRoomInfo = roomList[i]
                break
            }
        }
        strWillConnectDevMac = ""
        // Example: a state of 255 opens SelectCurtainStateActivity, while any other value that
        // reached this point, such as 3, opens CtrDeviceActivity. Before either, the pending MAC
        // is cleared.
        if (iNowState == 255) {
            startActivity(
                Intent(
                    this@RoomListActivity,
                    SelectCurtainStateActivity::class.java
                )
            )
        } else {
            startActivity(
                Intent(this@RoomListActivity, CtrDeviceActivity::class.java)
            )
        }
    }

    private fun AddMenuSelect(position: Int) {
        val mArray = ArrayList<String>()
        mArray.add(getString(R.string.xiugai_mingcheng))
        mArray.add(getString(R.string.shanchu_fangjian))
        val addMenuWindowDialog = AddMenuWindowDialog(this, R.style.dialog_style, mArray)
        addMenuWindowDialog.setListener(object : AddMenuWindowDialog.PeriodListener {
            // position2 is the index of the tapped menu entry: 0 for rename and 1 for delete, in
            // the order the entries were added above. The outer position selects the room.
            override fun refreshListener(position2: Int) {

                if (position2 == 0) {  //修改名称
                    val haveNameList = ArrayList<String>()
                    for (roomInfo in roomList) {
                        haveNameList.add(roomInfo.strRoomName)
                    }
                    val areaAddWindow = AreaAddWindow(
                        mContext,
                        R.style.dialog_style,
                        getString(R.string.xiugai_mingcheng),
                        object : AreaAddWindow.PeriodListener {
                            override fun refreshListener(name: String?) {
                                // The list item is changed in place and saved, so the adapter only
                                // needs to redraw that one position. name!! throws if the dialog
                                // passes null.
                                roomList[position].strRoomName = name!!
                                val roomInfoDao = RoomInfoDao(DemoApplication.getInstance())
                                roomInfoDao.updateData(roomList[position])
                                roomInfoDao.closeDb()
                                roomListAdapter.notifyItemChanged(position)
                            }
                        },roomList[position].strRoomName
                    )
                    areaAddWindow.setHavedNameList(haveNameList)
                    areaAddWindow.show()
                } else if (position2 == 1) { //删除房间


                    // Deletion runs only after the user confirms. The room becomes
                    // nowSelectRoomInfo, its cloud-device and MAC binding fields are emptied, and
                    // the object is passed to updateData before it is removed from the list.
                    areaAddWindowHint.setMsgAndShow(getString(R.string.queding_shanchu_fangjian),object :AreaAddWindowHint.PeriodListener{
                        override fun refreshListener() {
                            val roomInfoDao = RoomInfoDao(DemoApplication.getInstance())
                            roomInfoDao.deleteData(roomList[position])
                            nowSelectRoomInfo = roomList[position]
                            getNowCtrRoomInfo().strRoomBindDevIotID = ""
                            getNowCtrRoomInfo().strRoomBindDevMAC = ""
                            roomInfoDao.updateData(getNowCtrRoomInfo())
                            roomInfoDao.closeDb()
                            roomList.removeAt(position)
                            // Every later item's position shifts after removeAt, so the whole list
                            // is redrawn instead of notifying one item.
                            roomListAdapter.notifyDataSetChanged() //刷新列数据
                            if (roomList.size == 0){
                                findViewById<LinearLayout>(R.id.llNoRoom).visibility = View.VISIBLE
                                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                            }else{
                                findViewById<LinearLayout>(R.id.llNoRoom).visibility = View.GONE
                                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                            }
                        }

                        override fun cancelListener() {
                        }
                    },false,getString(R.string.quxiao),getString(R.string.queding))
                }
            }
        })
        addMenuWindowDialog.show()
    }
    private fun tuichudenglu(){
        // Logout is asynchronous, and both outcomes only show a toast. The text comes from
        // BluetoothService's context, and the failure toast adds the SDK's error text.
        LoginBusiness.logout(object : ILogoutCallback {
            override fun onLogoutSuccess() {
                Toast.makeText(
                    this@RoomListActivity,
                    BluetoothService.getContext().getString(R.string.account_logout_success),
                    Toast.LENGTH_SHORT
                ).show()
            }
            override fun onLogoutFailed(i: Int, error: String) {
                Toast.makeText(
                    this@RoomListActivity,
                    BluetoothService.getContext().getString(R.string.account_logout_failed).toString() + error,
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }
    private fun queryIotDevStatus(strIotID:String){
        // The loading dialog shown here is dismissed in both callbacks below.
        getLoadingDialog().showAndMsg(getString(R.string.chaxun_banlv))
        /**
         * 请求参数
         * */
        val req = HashMap<String, Any>() //请求参数
        req["iotId"] = strIotID
        /**
         * 请求生成
         * */
        var request: IoTRequest? = null
        // Calls the thing-status endpoint over HTTPS with iotAuth, sending the bound cloud device
        // id as iotId.
        request = IoTRequestBuilder()
            .setPath("/thing/status/get")
            .setScheme(Scheme.HTTPS)  //设置scheme为HTTPS
            .setApiVersion("1.0.4")
            .setAuthType("iotAuth")
            .setParams(req).build()
        /**
         * 请求发送
         * */
        val client = IoTAPIClientFactory().getClient()
        // The callbacks may run off the UI thread, so dialog, toast and activity work is wrapped
        // in runOnUiThread.
        client.send(request, object : IoTCallback {
            override fun onFailure(request: IoTRequest, e: Exception) {
                runOnUiThread(object :Runnable{
                    override fun run() {
                        getLoadingDialog().dismiss()
                        Log.e("RoomListActivity","窗帘伴侣不在线 ")
                        Toast.makeText(this@RoomListActivity,getString(R.string.lanya_lianjie_shibai_banlv_buzaixian),Toast.LENGTH_LONG).show()
                    }
                })
                showToast(e.message)
            }
            override fun onResponse(request: IoTRequest, response: IoTResponse) {
                runOnUiThread(object :Runnable{
                    override fun run() {
                        getLoadingDialog().dismiss()
                        val code = response.getCode()
                        val localizedMsg = response.getLocalizedMsg()
                        Log.e("queryStatus", "/thing/status/get" + ",response:" + "code:" + code + ",localizeMsg:" + localizedMsg)
                        if(code == 200){
                            // The response data must be a JSONObject, or the cast throws. A
                            // missing status field defaults to 3, which counts as offline.
                            val data = response.getData() as JSONObject
                            val status = data.optInt("status", 3)
                            // The status is stored on the selected room before the branch, for
                            // every value. Only status 1 opens CtrDeviceActivity; any other status
                            // shows the offline toast.
                            getNowCtrRoomInfo().iIotDevState = status
                            if (status==1){ // 1: 在线
                                Log.e("RoomListActivity","窗帘伴侣已在线 ")
                                startActivity(
                                    Intent(this@RoomListActivity, CtrDeviceActivity::class.java)
                                )
                            }else{
                                Log.e("RoomListActivity","窗帘伴侣不在线 ")
                                Toast.makeText(this@RoomListActivity,getString(R.string.lanya_lianjie_shibai_banlv_buzaixian),Toast.LENGTH_LONG).show()
                            }

                        }else{
                            // A code other than 200 shows the numeric code and the SDK's localized
                            // message, joined by ":::".
                            showToast(code.toString() + ":::" + localizedMsg)
                        }
                    }
                })
            }
        })
    }
    override fun onBackPressed() {
        // Example: presses at 0 ms and 1000 ms have a gap of 1000, which is not above 1500, so the
        // second press exits. Presses at 0 ms and 2000 ms only show the toast again and reset the
        // timer.
        var CurrentBackTime = System.currentTimeMillis();
        if ((CurrentBackTime - LastBackTime) > 1500) {
            // 两次按下返回键间隔大于1500毫秒时不退出，只提示并更新最后一次按下返回键的时刻
            LastBackTime = CurrentBackTime;
            Toast.makeText(this,getString(R.string.shuangji_tuichu),Toast.LENGTH_SHORT).show()
        }else {
            super.onBackPressed();
        }
    }
}

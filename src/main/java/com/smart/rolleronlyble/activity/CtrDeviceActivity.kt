/*
 * Drives the control screen for one room's roller curtain, found through the room that
 * RoomListActivity currently holds. Commands go out over Bluetooth when that curtain is connected.
 * Otherwise they go through a bound Wi-Fi module whose stored state is online. Replies come back
 * as EventBus MessageInfo and WIFIMessageInfo events, which refresh the buttons, the battery level
 * and a frame-by-frame curtain animation. A 10-second handler tick re-queries state once a minute,
 * and every command sends that count back to zero. A firmware update runs as a chain of
 * confirmation, authorisation reply, worker-thread download, address task and file-sending task,
 * with updateHandler moving between stages and the isGetOTAAddr and isSendOTAFile flags routing
 * device replies to the active task.
 */
package com.smart.rolleronlyble.activity

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View

import com.aliyun.iot.aep.sdk.IoTSmart
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder
import com.aliyun.iot.aep.sdk.login.ILoginCallback
import com.aliyun.iot.aep.sdk.login.LoginBusiness
import com.aliyun.iot.demo.R
import com.smart.rolleronlyble.BaseActivity
import com.smart.rolleronlyble.DemoApplication
import com.smart.rolleronlyble.dao.RoomInfoDao
import com.smart.rolleronlyble.data.CreateCmdType
import com.smart.rolleronlyble.data.DeviceStateInfoHelper
import com.smart.rolleronlyble.data.RoomInfoCache
import com.smart.rolleronlyble.data.WIFISendDataHelper
import com.smart.rolleronlyble.util.FTPUtils
import com.smart.rolleronlyble.util.GetOTAAddrTask
import com.smart.rolleronlyble.util.SendOTAFileTask
import com.smart.rolleronlyble.util.Utils
import com.smart.rolleronlyble.util.WriterOperation
import com.smart.rolleronlyble.view.AreaAddWindowHint
import com.smart.rolleronlyble.view.AreaAddWindowUpdateProgress
import com.zalleLia.data.MessageInfo
import com.zalleLia.data.WIFIMessageInfo

import java.io.File
import java.util.HashMap

import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.activity_ctr_device.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

//控制设备界面
class CtrDeviceActivity : BaseActivity() {
    /**
     * Request and result codes exchanged with ConfigNetWorkActivity. onActivityResult acts only on
     * the success code, so a returned fail code or any other code leaves the room unchanged.
     */
    companion object {
        val iRequestCode_BindIotDev = 255   //绑定原生设备，请求码
        val iResultCode_BindIotDev_Success = 1   //绑定原生设备，配网成功
        val iResultCode_BindIotDev_Fail = 2   //绑定原生设备，配网失败
    }

    /**
     * Copied once in onCreate from the current room's first BLE MAC. The event checks, the version
     * check, the update tasks and the command builders all use this copy.
     */
    private var strNowStudyingMac = ""  //正在学习的窗帘MAC
    /**
     * Set only after a successful download. It is the local path handed to startUpdateBT.
     */
    private var strRollerUpdateFilePath = ""  //窗帘固件更新文件路径
    /**
     * Filled by the version check in checkVerInfo. An empty string hides the update button. The
     * same name is used as the remote file to fetch and as the local file name.
     */
    private var strWillUpdateFIleName = ""  //窗帘新的文件名称
    /**
     * Reset to empty at the start of every switchState call, then set to the BLE or RF channel
     * constant. Empty means neither channel is usable.
     */
    private var strSendChannelType = ""  //发送命令的通道
    private var handlerTimekeeping: Handler? = null
    private var runnableTimekeeping: Runnable? = null
    /**
     * Counts seconds since the last query or command and is advanced by 10 on each tick. Reaching
     * 60 triggers a query and wraps back to 0, and any send sets it to 0, pushing the next query a
     * full minute away.
     */
    private var timekeeping = 0 //计时器(秒)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ctr_device)
        strNowStudyingMac =
            RoomListActivity.getInstance().getNowCtrRoomInfo().getStrRoomBLEDevMac1()
        initUI()
        EventBus.getDefault().register(this)

        //线程，用来获取BLE窗帘的状态
        handlerTimekeeping = Handler()
        // Runs once at once via post, then every 10 seconds. Trace: the ticks give 10, 20, ... 60;
        // at 60 the value exceeds 59, resets to 0 and a query is sent. With no other traffic, one
        // query goes out every six ticks.
        runnableTimekeeping = object : Runnable {
            override fun run() {
                timekeeping += 10

                if (timekeeping > 59) {
                    timekeeping = 0
                    //先查询状态
                    if (DemoApplication.getInstance().isBLEConnectState(strNowStudyingMac)) {
                        //判断是通过BLE查询还是WIFI查询
                        val strSendData =
                            CreateCmdType.getQueryRunStateAndSyncTime(strNowStudyingMac, CreateCmdType.CMD_TYPE_CTR_CHANNEL_BLE)
                        DemoApplication.getInstance()
                            .startSendDataByBLE(strNowStudyingMac, strSendData, true)

                        Log.e("CtrDeviceActivity", "查询状态的线程   蓝牙通道")
                    } else {
                        //通过WIFI设备来查询
                        val strIotID =
                            RoomListActivity.getInstance().getNowCtrRoomInfo().getStrRoomBindDevIotID()
                        // Without a Bluetooth link, the query is addressed to the room's bound IoT
                        // ID using the RF channel form of the same command.
                        val strSendData =
                            CreateCmdType.getQueryRunStateAndSyncTime(strNowStudyingMac, CreateCmdType.CMD_TYPE_CTR_CHANNEL_RF)
                        WIFISendDataHelper.getInstance().StartSendData(strIotID, strSendData, true)

                        Log.e("CtrDeviceActivity", "查询状态的线程   WIFI通道")
                    }
                }
                // Reposting from inside run keeps the loop alive. onDestroy removes it with the
                // same Runnable reference, which is why the handler and the runnable are kept in
                // fields.
                handlerTimekeeping!!.postDelayed(runnableTimekeeping!!, 10 * 1000L)
            }
        }
        handlerTimekeeping!!.post(runnableTimekeeping!!)
    }

    /**
     * Created in checkVerInfo, which is also the only code that makes the update button visible.
     * It therefore exists before the update path hands it to either task.
     */
    private lateinit var woperation: WriterOperation
    /**
     * The downloaded firmware file and its size in bytes, both set by startUpdateBT. The size goes
     * to the address task and the file goes to the sending task.
     */
    private var selectFile: File? = null
    private var fileLength = 0L
    /**
     * At most one of these two flags is true at a time. The iCode 20 branch uses them to pass each
     * reply to the active task, and both are cleared on stop and in onDestroy.
     */
    private var isGetOTAAddr = false
    private var getOTAAddrTask: GetOTAAddrTask? = null
    private var isSendOTAFile = false
    private var sendOTAFileTask: SendOTAFileTask? = null
    /**
     * Payload bytes per firmware packet, derived from the application's current MTU value when the
     * download succeeds. For example, an MTU of 247 gives 247 - 3 - 9 = 235.
     */
    private var everyPackageSize = 0  //每个固件包的大小

    /**
     * Created by startSendFile and read by updateHandler on progress and stop messages. Reading a
     * lateinit before assignment throws, so those messages must not arrive before the sending
     * stage starts.
     */
    private lateinit var areaAddWindowUpdateProgress: AreaAddWindowUpdateProgress


    /**
     * Clearing the flags and cancelling both tasks stops them from receiving further replies.
     * Closing the screen also drops the Bluetooth link to this curtain and resets the Wi-Fi
     * helper's device info.
     */
    override fun onDestroy() {
        super.onDestroy()
        isGetOTAAddr = false
        isSendOTAFile = false
        getOTAAddrTask?.cancel(true)
        sendOTAFileTask?.cancel(true)

        EventBus.getDefault().unregister(this)
        DemoApplication.getInstance().disConnectBLEDev(strNowStudyingMac, "")
        WIFISendDataHelper.getInstance().uninitIotDevInfo()

        //关闭定时器
        handlerTimekeeping!!.removeCallbacks(runnableTimekeeping!!)
    }

    //蓝牙消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessageInfo(msg: MessageInfo) {
        if (msg.iCode == 24576) {
            val scanDevice = msg.objects as BluetoothDevice
            val iResult = msg.iParam
            val connectDev = msg.byteArray
        } else if (msg.iCode == 0) {
            //蓝牙连接状态
            if (RoomListActivity.getInstance().getNowCtrRoomInfo().getStrRoomBLEDevMac1() != msg.strMac) {
                // Connection events for other curtains are dropped here, and the inner checks
                // compare against strNowStudyingMac as well.
                return
            }
            // iParam 2 and 3 switch the Bluetooth badge and enable or grey out the relearn and
            // factory-reset icons; other values change nothing. Reconnecting here does not call
            // updateRollerState or checkVerInfo.
            when (msg.iParam) {
                2 -> {
                    //蓝牙已连接
                    if (msg.strMac == strNowStudyingMac) {
                        showToast(getString(R.string.lanya_yi_lianjie))
                        imgBLEState.setImageResource(R.drawable.img_ble_online)
                        tvBLEState.text = getString(R.string.yi_lianjie)
                        tvBLEState.setTextColor(resources.getColor(R.color.black_tran))



                        imgReStudy.setImageResource(R.drawable.img_relearn)
                        imgRenew.setImageResource(R.drawable.img_factory_reset)
                    }
                }
                3 -> {
                    //连接断开
                    if (msg.strMac == strNowStudyingMac) {
                        imgBLEState.setImageResource(R.drawable.img_ble_offline)
                        tvBLEState.text = getString(R.string.yi_duankai)
                        tvBLEState.setTextColor(resources.getColor(R.color.red))


                        imgReStudy.setImageResource(R.drawable.img_relearn_false)
                        imgRenew.setImageResource(R.drawable.img_factory_reset_false)
                    }
                }
            }
        } else if (msg.iCode == CreateCmdType.TYPE_DEV_STATUS) {
            //返回窗帘一的信息
            if (RoomListActivity.getInstance().getNowCtrRoomInfo().getStrRoomBLEDevMac1() != msg.strMac) {
                // Status for other curtains is dropped. For this one, the redraw reads the cached
                // state in DeviceStateInfoHelper rather than the event's own fields.
                return
            }

            //更新UI
            updateRollerState()
        } else if (msg.iCode == 16) {
            //蓝牙设备请求固件更新的文件地址
            when (msg.iParam) {
                // Reply to the authorisation request made from the update button. The download
                // runs on a worker thread, and the UI work is posted back with runOnUiThread,
                // because the dialogs and the AsyncTask-style execute below belong on the main
                // thread.
                18 -> {
                    //申请固件更新结果
                    if (msg.strMac == strNowStudyingMac) {
                        thread {
                            //先从FTP服务器上下载文件到指定文件夹
                            val strBaseDir = Utils.isExistDir(mContext, "") + "/"
                            val strDirPath = strBaseDir + strWillUpdateFIleName
                            // The download is attempted only when the joined path resolves inside
                            // the base folder. A name such as "../x.bin", or an empty name, yields
                            // false because of the short-circuit and goes to the failure toast
                            // without contacting the server.
                            val fGetReturnResult = isPathInsideDir(strBaseDir, strDirPath) &&
                                FTPUtils.getInstance().downLoadFile(strDirPath, strWillUpdateFIleName)

                            runOnUiThread {
                                if (fGetReturnResult) {
                                    // Order matters here. startUpdateBT fills selectFile and
                                    // fileLength, which the address task receives next, and
                                    // everyPackageSize must be set before startSendFile later
                                    // reads it.
                                    strRollerUpdateFilePath = strDirPath
                                    startUpdateBT(strRollerUpdateFilePath)

                                    everyPackageSize =
                                        DemoApplication.getInstance().nowBLEMTUSize - 3 - 9

                                    // Setting the flag before execute makes the iCode 20 branch
                                    // route replies to this task from the first one on. The task
                                    // reports back through updateHandler.
                                    isGetOTAAddr = true
                                    getOTAAddrTask = GetOTAAddrTask()
                                    getOTAAddrTask?.execute(
                                        updateHandler,
                                        woperation,
                                        strNowStudyingMac,
                                        fileLength
                                    )
                                } else {
                                    getLoadingDialog().dismiss()
                                    showToast(getString(R.string.gujian_xiazai_shibai))
                                }
                            }
                        }
                    }
                }

                19 -> {
                    //申请固件更新出错
                    if (msg.strMac == strNowStudyingMac) {
                        // On a refused authorisation, the loading dialog from the confirmation is
                        // closed and the device's message is shown as it stands.
                        getLoadingDialog().dismiss()
                        showToast(msg.strParam)
                    }
                }
            }
        } else if (msg.iCode == 20) {
            //固件更新相关指令的返回值
            val strMac = msg.strMac
            // The reply is stored on whichever task is active and that task's isResultCallBack
            // flag is raised, so the task decides what the bytes mean. Replies that arrive while
            // neither flag is set are dropped.
            val recvValue = msg.byteArray

            if (strMac == strNowStudyingMac) {
                if (isGetOTAAddr) {
                    getOTAAddrTask?.recvValue = recvValue
                    getOTAAddrTask?.isResultCallBack = true
                } else if (isSendOTAFile) {
                    sendOTAFileTask?.recvValue = recvValue
                    sendOTAFileTask?.isResultCallBack = true
                }
            }
        } else if (msg.iCode == 16384) {
            //蓝牙连接失败
            if (RoomListActivity.getInstance().getNowCtrRoomInfo().getStrRoomBLEDevMac1() != msg.strMac) {
                return
            }

            // A failure toast is shown only when blParam is false; with blParam true the failure
            // is silent.
            if (!msg.blParam) {
                showToast(msg.strMac + " : " + msg.strParam)
            }
        }
    }

    //WIFI模块通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWifiReceiveMessageInfo(wifiMsg: WIFIMessageInfo) {
        // Online state for the bound module, stored on the room so that switchState and
        // onClickNetStat can read it. Only the value 1 counts as online.
        if (wifiMsg.iCode == WIFIMessageInfo.i_WIFI_CONNECT_STATE) {
            //查询设备状态
            if (wifiMsg.strIotID == RoomListActivity.getInstance().getNowCtrRoomInfo().getStrRoomBindDevIotID()) {
                val iState = wifiMsg.iParam
                RoomListActivity.getInstance().getNowCtrRoomInfo().setIIotDevState(iState)

                updateIotDevState(iState == 1)
            }
        } else if (wifiMsg.iCode == WIFIMessageInfo.i_WIFI_BIND_STATE) {
            //解除绑定
            if (wifiMsg.strIotID == RoomListActivity.getInstance().getNowCtrRoomInfo().getStrRoomBindDevIotID()) {
                // Only an unbind (blParam false) is handled. The room loses its IoT ID and module
                // MAC, its state becomes 3, the hint and bind label return to the unbound look,
                // the row is saved, and a MessageInfo(65536) carrying the room ID is posted. This
                // screen's own handler has no branch for that code.
                if (!wifiMsg.blParam) {
                    RoomListActivity.getInstance().getNowCtrRoomInfo().setStrRoomBindDevIotID("")
                    RoomListActivity.getInstance().getNowCtrRoomInfo().setStrRoomBindDevMAC("")

                    tvHint.visibility = View.VISIBLE
                    tvHint.text = Utils.matcherSearchText(
                        getString(R.string.lanya_tonxun_tianjia_banlv),
                        getString(R.string.tianjia_banlv_shebei),
                        R.style.style_color_blue
                    )
                    imgBindInfo.setImageResource(R.drawable.img_bind_no)
                    tvBindState.text = getString(R.string.liji_tianjia)
                    tvBindState.setTextColor(resources.getColor(R.color.purple_500))

                    RoomListActivity.getInstance().getNowCtrRoomInfo().setIIotDevState(3)

                    //修改数据库
                    RoomInfoDao(mContext).apply {
                        // The DAO is closed right after its single update.
                        updateData(RoomListActivity.getInstance().getNowCtrRoomInfo())
                        closeDb()
                    }

                    //通知界面刷新
                    var msg = MessageInfo(65536)
                    msg.iParam = RoomListActivity.getInstance().getNowCtrRoomInfo().getIID()
                    EventBus.getDefault().post(msg)
                }
            }
        } else if (wifiMsg.iCode == WIFIMessageInfo.i_WIFI_RECEIVE_DATA) {
            //WIFI，发送数据给WIFI模块里面的BLE设备的成功
            if (wifiMsg.strIotID == RoomListActivity.getInstance().getNowCtrRoomInfo().getStrRoomBindDevIotID()) {
                // Data from this room's module stops pending resends and is parsed against the
                // curtain's first BLE MAC. The query count then restarts from 0.
                getLoadingDialog().dismiss()

                WIFISendDataHelper.getInstance().StopSend()

                //分析数据
                val strRecv = wifiMsg.strParam
                DeviceStateInfoHelper.getInstance().analysisDataByMAC(
                    RoomListActivity.getInstance().getNowCtrRoomInfo().getStrRoomBLEDevMac1(),
                    strRecv
                )

                timekeeping = 0
            }
        } else if (wifiMsg.iCode == WIFIMessageInfo.i_WIFI_SEND_DATA_RESULT) {
            // A send failure for this room's module shows the module ID and the message. The query
            // count is left as it was.
            if (wifiMsg.strIotID == RoomListActivity.getInstance().getNowCtrRoomInfo().getStrRoomBindDevIotID()) {
                //WIFI，发送数据给WIFI模块里面的BLE设备的失败
                getLoadingDialog().dismiss()

                showToast(wifiMsg.strIotID + ":::" + wifiMsg.strParam)
            }
        }
    }


    //初始化UI界面
    private fun initUI() {
        // The update button stays hidden until checkVerInfo finds a file name. imgBindUpdate is
        // hidden and is not shown anywhere on this screen.
        imgRollerUpdate.visibility = View.GONE
        imgBindUpdate.visibility = View.GONE

        Log.e("TAG", "获取阿里云的语言" + IoTSmart.getLanguage())

        imgAllOpen.setImageResource(R.drawable.img_ctr_all_open_false)
        imgBanOpen.setImageResource(R.drawable.img_ctr_ban_open_false)
        imgAllClose.setImageResource(R.drawable.img_ctr_all_close_false)
        // Each action button carries a Boolean tag meaning it is already in that state.
        // switchState ignores taps on a button whose tag is true, and updateRollerState rewrites
        // all three tags.
        imgAllOpen.setTag(false)
        imgBanOpen.setTag(false)
        imgAllClose.setTag(false)

        tvVol.setText(getString(R.string.dianliang2))

        //显示
        if (RoomListActivity.getInstance().getNowCtrRoomInfo().getStrRoomType() == RoomInfoCache.ROOM_TYPE_ONE) {
            // Picks the single or double curtain artwork from the room type. switchImgStateByState
            // makes the same choice for its frame names.
            imgRollerState.setImageResource(R.drawable.img_study_one)
        } else {
            imgRollerState.setImageResource(R.drawable.img_study_double)
        }

        tvBack.setOnClickListener {
            finish()
        }

        llAllOpen.setOnClickListener {
            switchState(it)
        }

        llBanOpen.setOnClickListener {
            switchState(it)
        }

        llAllClose.setOnClickListener {
            switchState(it)
        }

        llReStudy.setOnClickListener {
            // Relearning is offered only while Bluetooth is connected. Otherwise the tap does
            // nothing and shows no toast.
            if (DemoApplication.getInstance().isBLEConnectState(strNowStudyingMac)) {
                areaAddWindowHint.setMsgAndShow(
                    getString(R.string.queding_chongxin_xuexi),
                    object : AreaAddWindowHint.PeriodListener {
                        override fun refreshListener() {
                            //重新学习
                            startActivity(
                                Intent(
                                    mContext,
                                    SelectCurtainStateActivity::class.java
                                ).putExtra("isFromCtrActivity", true)
                            )
                        }

                        override fun cancelListener() {

                        }
                    },
                    false,
                    getString(R.string.quxiao),
                    getString(R.string.queding)
                )
            }
        }

        // Factory reset goes through switchState, which shows its own confirmation dialog.
        llRenew.setOnClickListener {
            switchState(it)
        }

        llTimer.setOnClickListener {
            startActivity(Intent(mContext, TimerManageActivity::class.java))
        }

        //和蓝牙连接状态相关
        if (DemoApplication.getInstance().isBLEConnectState(strNowStudyingMac)) {
            // With Bluetooth already connected at open, the cached state is drawn at once and the
            // firmware version check starts. checkVerInfo is called only from here.
            imgBLEState.setImageResource(R.drawable.img_ble_online)
            tvBLEState.text = getString(R.string.yi_lianjie)
            tvBLEState.setTextColor(resources.getColor(R.color.black_tran))


            updateRollerState()
            checkVerInfo()

            imgReStudy.setImageResource(R.drawable.img_relearn)
            imgRenew.setImageResource(R.drawable.img_factory_reset)
        } else {
            imgBLEState.setImageResource(R.drawable.img_ble_offline)
            tvBLEState.text = getString(R.string.yi_duankai)
            tvBLEState.setTextColor(resources.getColor(R.color.red))


            imgReStudy.setImageResource(R.drawable.img_relearn_false)
            imgRenew.setImageResource(R.drawable.img_factory_reset_false)
        }

        //和iot设备在线状态有关
        if (LoginBusiness.isLogin()) {
            //已经登录上了
            queryIotDevStatus(RoomListActivity.getInstance().getNowCtrRoomInfo().getStrRoomBindDevIotID())


            // The status query above is sent even with an empty IoT ID. This block then shows the
            // unbound hint and bind label at once instead of waiting for the reply.
            if (RoomListActivity.getInstance().getNowCtrRoomInfo().getStrRoomBindDevIotID() == "") {
                //还没有绑定iot设备
                tvHint.visibility = View.VISIBLE
                tvHint.text = Utils.matcherSearchText(
                    getString(R.string.lanya_tonxun_tianjia_banlv),
                    getString(R.string.tianjia_banlv_shebei),
                    R.style.style_color_blue
                )
                imgBindInfo.setImageResource(R.drawable.img_bind_no)
                tvBindState.text = getString(R.string.liji_tianjia)
                tvBindState.setTextColor(resources.getColor(R.color.purple_500))
            }
        } else {
            //没有登录上
            tvHint.visibility = View.VISIBLE
            tvHint.text = Utils.matcherSearchText(
                getString(R.string.zhanghao_wei_denglu_liji_denglu),
                getString(R.string.liji_denglu),
                R.style.style_color_blue
            )
            imgBindInfo.setImageResource(R.drawable.img_bind_no)
            tvBindState.text = getString(R.string.liji_tianjia)
            tvBindState.setTextColor(resources.getColor(R.color.purple_500))
        }

        // The hint text and the bind label share one handler. It branches on the tapped view's ID
        // only after a fresh login.
        tvHint.setOnClickListener {
            onClickNetStat(it.id)
        }

        tvBindState.setOnClickListener {
            onClickNetStat(it.id)
        }


        // The update path requires a Bluetooth link. Confirming shows a loading dialog and asks
        // the application for authorisation; the reply arrives in onReceiveMessageInfo as code 16
        // with iParam 18 or 19.
        imgRollerUpdate.setOnClickListener {
            //固件更新
            if (!DemoApplication.getInstance().isBLEConnectState(strNowStudyingMac)) {
                showToast(getString(R.string.shebei_buzai))
                return@setOnClickListener
            }

            areaAddWindowHint.setMsgAndShow(
                getString(R.string.youxin_gujian),
                object : AreaAddWindowHint.PeriodListener {
                    override fun refreshListener() {
                        getLoadingDialog().showAndMsg(getString(R.string.zhunbei_shengji))
                        DemoApplication.getInstance().chechkAuth(strNowStudyingMac)
                    }

                    override fun cancelListener() {

                    }
                },
                false,
                getString(R.string.zanbu_shengji),
                getString(R.string.liji_shengji)
            )
        }
    }

    //对绑定设备按钮进行相应的反应
    private fun onClickNetStat(iBtnID: Int) {
        // Taps do nothing while the stored module state is 1. Any other value, including 3 after
        // an unbind, lets the user bind again.
        if (RoomListActivity.getInstance().getNowCtrRoomInfo().getIIotDevState() == 1) {
            //iot设备在线
            return
        }

        // When already logged in, the tap goes straight to network setup, whose result is handled
        // in onActivityResult under iRequestCode_BindIotDev.
        if (LoginBusiness.isLogin()) {
            //登录上了
            startActivityForResult(
                Intent(mContext, ConfigNetWorkActivity::class.java),
                iRequestCode_BindIotDev
            )
        } else {
            //还没有登录上，先登录上
            getLoadingDialog().showAndMsg(getString(R.string.shaohou))
            LoginBusiness.login(object : ILoginCallback {
                override fun onLoginFailed(code: Int, error: String) {
                    showToast(getString(R.string.denglu_shibai) + "：" + code + ":" + error)
                    getLoadingDialog().dismiss()
                }

                override fun onLoginSuccess() {
                    // After login, an unbound room opens network setup. A bound room either
                    // re-queries status when the hint was tapped, leaving the loading dialog for
                    // queryIotDevStatus to replace and dismiss, or opens setup again when the bind
                    // label was tapped.
                    if (RoomListActivity.getInstance().getNowCtrRoomInfo().getStrRoomBindDevIotID() == "") {
                        getLoadingDialog().dismiss()
                        startActivityForResult(
                            Intent(mContext, ConfigNetWorkActivity::class.java),
                            iRequestCode_BindIotDev
                        )


                        tvHint.visibility = View.VISIBLE
                        tvHint.text = Utils.matcherSearchText(
                            getString(R.string.lanya_tonxun_tianjia_banlv),
                            getString(R.string.tianjia_banlv_shebei),
                            R.style.style_color_blue
                        )
                        imgBindInfo.setImageResource(R.drawable.img_bind_no)
                        tvBindState.text = getString(R.string.liji_tianjia)
                    } else {
                        when (iBtnID) {
                            com.hlk.smart.roller.R.id.tvHint -> queryIotDevStatus(
                                RoomListActivity.getInstance().getNowCtrRoomInfo().getStrRoomBindDevIotID()
                            )
                            com.hlk.smart.roller.R.id.tvBindState -> {
                                getLoadingDialog().dismiss()
                                startActivityForResult(
                                    Intent(mContext, ConfigNetWorkActivity::class.java),
                                    iRequestCode_BindIotDev
                                )
                            }
                        }
                    }
                }

            })
        }
    }

    //查询iot设备在线状态
    private fun queryIotDevStatus(strIotID: String?) {
        // Asks the IoT cloud API for the device's status at /thing/status/get with iotAuth. Both
        // callbacks make their view changes inside runOnUiThread.
        getLoadingDialog().showAndMsg(getString(R.string.chaxun_banlv))

        val params: MutableMap<String, Any?> = HashMap()
        params["iotId"] = strIotID

        val ioTRequest: IoTRequest = IoTRequestBuilder()
            .setPath("/thing/status/get") //查询设备状态
            .setScheme(Scheme.HTTPS)
            .setApiVersion("1.0.4")
            .setAuthType("iotAuth")
            .setParams(params)
            .build()
        IoTAPIClientFactory().client.send(ioTRequest, object : IoTCallback {
            // A failed request draws the offline look but leaves the room's stored state
            // unchanged.
            override fun onFailure(ioTRequest: IoTRequest, e: Exception) {
                //请求出现失败信息
                runOnUiThread {
                    getLoadingDialog().dismiss()
                    updateIotDevState(false)
                }

                showToast(e.message)
            }

            override fun onResponse(ioTRequest: IoTRequest, response: IoTResponse) {
                runOnUiThread {
                    getLoadingDialog().dismiss()

                    val code = response.code
                    val localizedMsg = response.localizedMsg

                    Log.e("queryStatus", "/thing/status/get" + ",response:" + "code:" + code + ",localizeMsg:" + localizedMsg)
                    if (code != 200) {
                        //查询失败了
                        showToast("$code:::$localizedMsg")
                    } else {
                        //查询成功了
                        val jsonObjectData = response.data as JSONObject
                        // A missing "status" field reads as 3. The value is stored on the room and
                        // only 1 draws the online look, so status 3, for example, draws offline. A
                        // non-200 code shows a toast and leaves the view as it was.
                        val iResult = jsonObjectData.optInt("status", 3)

                        RoomListActivity.getInstance().getNowCtrRoomInfo().setIIotDevState(iResult)

                        updateIotDevState((iResult == 1))
                    }
                }
            }
        })
    }

    /**
     * Routes one command string. An empty string is a no-op. The BLE channel writes to the room's
     * first curtain MAC, and any other channel value goes through the Wi-Fi helper to the bound
     * IoT ID while a loading dialog is shown.
     */
    private fun sendData(strSendData: String, strSendChannelType: String) {
        if (strSendData == "") {
            return
        }

        if (strSendChannelType == CreateCmdType.CMD_TYPE_CTR_CHANNEL_BLE) {
            //BLE通道
            val strMac = RoomListActivity.getInstance().getNowCtrRoomInfo().getStrRoomBLEDevMac1()
            // When factoryReset is set, the reset command is written three times, one second
            // apart, on a worker thread with the last argument false. The link is then dropped and
            // the screen finishes without waiting for a reply event.
            if (!factoryReset) {
                DemoApplication.getInstance().startSendDataByBLE(strMac, strSendData, true)

                timekeeping = 0
            } else {
                //恢复出厂设置
                getLoadingDialog().showAndMsg(getString(R.string.zhengzai_huifu_chuchang))

                thread {
                    var iTryCout = 0
                    while (iTryCout < 3) {
                        iTryCout += 1

                        DemoApplication.getInstance().startSendDataByBLE(strMac, strSendData, false)

                        timekeeping = 0

                        Thread.sleep(1000L)
                    }

                    //断开连接
                    DemoApplication.getInstance().disConnectBLEDev(strNowStudyingMac, "")

                    finish()
                    getLoadingDialog().dismiss()
                }
            }
        } else {
            //WIFI通道
            getLoadingDialog().showAndMsg(getString(R.string.fasonzhon))

            val strIotID = RoomListActivity.getInstance().getNowCtrRoomInfo().getStrRoomBindDevIotID()
            WIFISendDataHelper.getInstance().StartSendData(strIotID, strSendData, true)

            timekeeping = 0
        }
    }

    //开始发送文件数据
    private fun startSendFile(iStartAddr: Int) {
        // Second update stage, called from updateHandler with the start address reported by the
        // address task. It replaces the loading dialog with a progress dialog at 0 and switches
        // the routing of iCode 20 replies from the address task to the send task.
        getLoadingDialog().dismiss()

        areaAddWindowUpdateProgress = AreaAddWindowUpdateProgress(
            mContext,
            R.style.dialog_style,
            object : AreaAddWindowUpdateProgress.PeriodListener {
                override fun refreshListener() {

                }

                override fun cancelListener() {

                }
            })

        areaAddWindowUpdateProgress.updateProgress(0)

        isGetOTAAddr = false
        isSendOTAFile = true
        sendOTAFileTask = SendOTAFileTask()
        sendOTAFileTask?.execute(
            updateHandler,
            woperation,
            strNowStudyingMac,
            selectFile,
            iStartAddr,
            everyPackageSize
        )
    }

    //判断文件路径是否位于指定文件夹内
    private fun isPathInsideDir(strBaseDir: String, strFilePath: String): Boolean {
        // Both paths are made canonical so that "..", "." and symbolic links are resolved before
        // comparing. The base folder itself is rejected, and an I/O error while resolving counts
        // as outside. Kotlin's File.startsWith compares whole path components: "/files/a.bin" is
        // inside "/files", while "/files/../a.bin" and "/filesX/a.bin" are not.
        return try {
            val baseDir = File(strBaseDir).canonicalFile
            val targetFile = File(strFilePath).canonicalFile
            targetFile != baseDir && targetFile.startsWith(baseDir)
        } catch (e: Exception) {
            false
        }
    }

    //开始更新模块
    private fun startUpdateBT(strFilePath: String) {
        // A path equal to the string resource bin_wenjian is treated as no file and leaves
        // selectFile and fileLength unchanged.
        if (strFilePath == getString(R.string.bin_wenjian)) {
            return
        }

        //1.先读取文件，解析出文件的路径
        val strFileUrl = strFilePath.trim()
        // File.length() returns 0 when the file does not exist, and that 0 would then be passed on
        // to the address task as the size.
        selectFile = File(strFileUrl)
        fileLength = selectFile!!.length()

        updateLog(getString(R.string.daxiao) + "：" + Utils.formatFileSize(fileLength))
        updateLog(getString(R.string.kaishi_shengji) + "：" + strFilePath)
    }

    /**
     * Created on the main thread as a field, so messages from both tasks are handled there.
     * iUpdateLog carries progress as text, iUpdateStop ends the update, iRecvLog is ignored, and
     * iSendFile carries the start address for the second stage.
     */
    val updateHandler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun dispatchMessage(msg: Message) {
            super.dispatchMessage(msg)

            if (msg.what == iUpdateLog) {
                //更新进度
                val str = msg.obj.toString()
                // Progress arrives as text: "42.7" becomes 42.7f and is truncated to 42 for the
                // dialog. Text that is not a number throws here.
                val fValue = str.toFloat()
                areaAddWindowUpdateProgress.updateProgress(fValue.toInt())
            } else if (msg.what == iUpdateStop) {
                //停止更新
                isGetOTAAddr = false
                isSendOTAFile = false
                getOTAAddrTask?.cancel(true)
                sendOTAFileTask?.cancel(true)

                val strLog = msg.obj.toString()
                updateLog(strLog)

                areaAddWindowUpdateProgress.dismiss()

                areaAddWindowHint.setMsgAndShow(
                    getString(R.string.shengji_chenggon_shebei_chonqi),
                    object : AreaAddWindowHint.PeriodListener {
                        override fun refreshListener() {
                            finish()
                        }

                        override fun cancelListener() {

                        }
                    },
                    true,
                    "",
                    getString(R.string.queding)
                )
            } else if (msg.what == iRecvLog) {
                //接收到日志，不做处理
            } else if (msg.what == iSendFile) {
                //开始发送文件数据
                val iStartAddr = msg.obj.toString().toInt()

                startSendFile(iStartAddr)
            }
        }
    }

    /**
     * Message codes that updateHandler compares msg.what against. The tasks given the handler must
     * post these same values.
     */
    val iUpdateLog = 111 //更新日志
    val iUpdateStop = 222 //关闭更新
    val iRecvLog = 333 //接收日志
    val iSendFile = 444 //发送固件

    //检查版本信息，看是否需要更新
    private fun checkVerInfo() {
        // Creates the writer used by both update tasks. It then looks up the update file for the
        // cached firmware version on a worker thread, keeping the network call off the main
        // thread, and reads the result only after posting back to the UI thread.
        woperation = WriterOperation()

        val strNowVer = DeviceStateInfoHelper.getInstance().getRollerStateByMac(strNowStudyingMac).strVersionInfo
        //从FTP上更新版本信息
        thread {
            //向云端获取版本信息
            strWillUpdateFIleName = FTPUtils.getInstance().getUpdateFileName(strNowVer)

            runOnUiThread {
                if (strWillUpdateFIleName != "") {
                    showToast(getString(R.string.shengji_wenjian) + "：" + strWillUpdateFIleName)

                    imgRollerUpdate.visibility = View.VISIBLE
                } else {
                    imgRollerUpdate.visibility = View.GONE
                }
            }
        }
    }

    //停止动画
    private fun stopAnimation() {
        // Maps the target frame 1, 10 or 20 to its finished label, hides the state text, stops the
        // frame runnable and draws the target frame, so the shown frame matches iWillDirNumber
        // afterwards. getIdentifier returns 0 when no drawable has the name, which leaves the view
        // with no image.
        val strResult: String =
            if (iWillDirNumber == 1) {
                //全开
                getString(R.string.yijing_quankai)
            } else if (iWillDirNumber == 10) {
                //半开
                getString(R.string.yijing_bankai)
            } else if (iWillDirNumber == 20) {
                //全关
                getString(R.string.yijing_quanguan)
            } else {
                ""
            }

        tvRollerState.visibility = View.INVISIBLE
        tvRollerState.text = strResult

        //停止播放
        mHandler.removeCallbacks(runnableSwitchState)
        iNowDirNumber = iWillDirNumber

        //更新当前显示的图像
        var identifier = mContext.resources.getIdentifier(
            strImgResName + "_" + iNowDirNumber,
            "drawable",
            mContext.packageName
        )
        imgRollerState.setImageResource(identifier)
    }

    //停止动画之前，根据当前状态设置图片
    private fun switchImgStateByState(iState: Int) {
        // Decodes a state byte. The low nibble picks the target frame (1 gives 1, 3 gives 10, 2
        // gives 20), and an upper nibble of exactly 0x10 counts as a fault. For example, 0x12
        // gives target 20 with the fault flag set, so the animation stops and frame 20 is drawn at
        // once.
        var strRoomType = "one"
        if (RoomListActivity.getInstance().getNowCtrRoomInfo().getStrRoomType() == RoomInfoCache.ROOM_TYPE_DOUBLE) {
            strRoomType = "double"
        }

        val iLowerState = iState and 0x0f
        val iUpperState = iState and 0xf0
        val blIsFaultIng = iUpperState == 0x10

        val strResult =
            when (iLowerState) {
                1 -> {
                    //全开
                    iWillDirNumber = 1

                    // Before the first status, iNowDirNumber is -1, so the start frame is placed
                    // at the opposite end (20 when heading to 1 or 10, 1 when heading to 20). A
                    // low nibble outside 1, 2 and 3 leaves the target unchanged and the label
                    // empty.
                    if(iNowDirNumber == -1){
                        iNowDirNumber = 20
                    }

                    getString(R.string.zhengzai_quankai)
                }
                3 -> {
                    //半开
                    iWillDirNumber = 10

                    if(iNowDirNumber == -1){
                        iNowDirNumber = 20
                    }

                    getString(R.string.zhengzai_bankai)
                }
                2 -> {
                    //全关
                    iWillDirNumber = 20

                    if(iNowDirNumber == -1){
                        iNowDirNumber = 1

                    }

                    getString(R.string.zhengzai_quanguan)
                }
                else -> {
                    ""
                }
            }

        // Any running animation is stopped first, so repeated status events restart from the
        // current frame rather than stacking runnables.
        mHandler.removeCallbacks(runnableSwitchState)
        strImgResName = "img_" + strRoomType + "_state"

        // The step direction follows the frame numbers: now 20 and target 10 gives a step of -1.
        // The start frame and start time are saved so runnableSwitchState can loop and time out.
        if (blIsFaultIng || iNowDirNumber == iWillDirNumber) {
            stopAnimation()
        } else {
            tvRollerState.visibility = View.VISIBLE
            tvRollerState.text = strResult


            //获取当前的方向号
            if (iNowDirNumber < iWillDirNumber) {
                iBaseNum = 1
            } else if (iNowDirNumber > iWillDirNumber) {
                iBaseNum = -1
            }

            iStartDirNumber = iNowDirNumber
            lStartRunTimeTamp = System.currentTimeMillis()

            //开始播放
            mHandler.post(runnableSwitchState)
        }
    }

    /**
     * strImgResName is the frame name prefix, such as img_one_state, and iHz is the delay between
     * frames in milliseconds. iNowDirNumber is the frame shown (-1 before the first status),
     * iWillDirNumber the target and iStartDirNumber where each loop restarts.
     */
    private var strImgResName = ""
    private var iHz = 100L
    private var iNowDirNumber = -1
    private var iWillDirNumber = 20
    private var iStartDirNumber = 20

    private var iBaseNum = -1 //底数，主要是判断，数字是做+增加，还是-减少

    private var lStartRunTimeTamp = 0L //反正图像时开始的时间戳

    /**
     * Steps one frame every iHz until the curtain's iMaxRunTime, in seconds, has passed since
     * lStartRunTimeTamp, then calls stopAnimation. Trace: start 20, target 10, step -1 gives 19,
     * 18 ... 10; then 9 equals 10 + (-1), so the frame jumps back to 20. At 100 ms per frame, a
     * 30-second run time shows about 300 frames.
     */
    private val runnableSwitchState = object : Runnable {
        override fun run() {
            //当前界面要运转的时间
            val iMaxRunTime = DeviceStateInfoHelper.getInstance().getRollerStateByMac(strNowStudyingMac).iMaxRunTime
            if (System.currentTimeMillis() - lStartRunTimeTamp >= iMaxRunTime * 1000) {
                stopAnimation()
            } else {
                iNowDirNumber += iBaseNum

                //到达最终方向时
                if (iNowDirNumber == iWillDirNumber + iBaseNum) {
                    iNowDirNumber = iStartDirNumber
                }

                //更新当前显示的图像
                var identifier = mContext.resources.getIdentifier(
                    strImgResName + "_" + iNowDirNumber,
                    "drawable",
                    mContext.packageName
                )
                imgRollerState.setImageResource(identifier)

                mHandler.postDelayed(this, iHz)
            }
        }
    }

    //发送所以的命令
    private fun switchState(view: View) {
        // The channel is chosen first. Bluetooth is used when connected; otherwise RF is used only
        // when a module is bound and its stored state is 1. With neither, a toast is shown and no
        // command is built.
        var strSendData = ""
        strSendChannelType = ""

        if (DemoApplication.getInstance().isBLEConnectState(strNowStudyingMac)) {
            //蓝牙通道
            strSendChannelType = CreateCmdType.CMD_TYPE_CTR_CHANNEL_BLE
        } else if (!DemoApplication.getInstance().isBLEConnectState(strNowStudyingMac) &&
            RoomListActivity.getInstance().getNowCtrRoomInfo().getStrRoomBindDevIotID() != "" &&
            RoomListActivity.getInstance().getNowCtrRoomInfo().getIIotDevState() == 1
        ) {
            //wifi通道
            strSendChannelType = CreateCmdType.CMD_TYPE_CTR_CHANNEL_RF
        }


        if (strSendChannelType == "") {
            showToast(getString(R.string.shebei_doubuzai))
            return
        }

        when (view.id) {
            com.hlk.smart.roller.R.id.llAllClose -> {
                // Tapping a button whose tag is true does nothing.
                if (imgAllClose.tag.toString().toBoolean()) {
                    return
                }

                strSendData =
                    CreateCmdType.getCMDExecuteAction(CreateCmdType.TYPE_DEV_STATUS, CreateCmdType.ACTION_CLOSE, strNowStudyingMac, strSendChannelType)
            }
            com.hlk.smart.roller.R.id.llAllOpen -> {
                if (imgAllOpen.tag.toString().toBoolean()) {
                    return
                }

                strSendData =
                    CreateCmdType.getCMDExecuteAction(CreateCmdType.TYPE_DEV_STATUS, CreateCmdType.ACTION_OPEN, strNowStudyingMac, strSendChannelType)
            }
            com.hlk.smart.roller.R.id.llBanOpen -> {
                if (imgBanOpen.tag.toString().toBoolean()) {
                    return
                }

                // Half-open is refused, each case with its own toast, while the cached iNowState
                // is 1 or 2.
                if (DeviceStateInfoHelper.getInstance()
                        .getRollerStateByMac(strNowStudyingMac).iNowState == 1
                ) {
                    showToast(getString(R.string.zhengzai_quankai2))
                    return
                }
                if (DeviceStateInfoHelper.getInstance()
                        .getRollerStateByMac(strNowStudyingMac).iNowState == 2
                ) {
                    showToast(getString(R.string.zhengzai_quanguan2))
                    return
                }

                strSendData =
                    CreateCmdType.getCMDExecuteAction(CreateCmdType.TYPE_DEV_STATUS, CreateCmdType.ACTION_BAN_OPEN, strNowStudyingMac, strSendChannelType)
            }

            // The reset command is built and sent from the dialog callback, after this method has
            // returned. The sendData call at the end therefore sees an empty string for this
            // button and returns at once. Without a Bluetooth link the tap does nothing.
            com.hlk.smart.roller.R.id.llRenew -> {
                //恢复出厂

                if (DemoApplication.getInstance().isBLEConnectState(strNowStudyingMac)) {
                    areaAddWindowHint.setMsgAndShow(
                        getString(R.string.queding_huifu_chuchang),
                        object : AreaAddWindowHint.PeriodListener {
                            override fun refreshListener() {
                                // factoryReset switches sendData into its repeated-send-and-finish
                                // path.
                                factoryReset = true
                                strSendData = CreateCmdType.getCMDExecuteAction(
                                    CreateCmdType.TYPE_DEV_RENEW,
                                    CreateCmdType.ACTION_RENEW,
                                    strNowStudyingMac,
                                    strSendChannelType
                                )
                                sendData(strSendData, strSendChannelType)
                            }

                            override fun cancelListener() {

                            }

                        },
                        false,
                        getString(R.string.quxiao),
                        getString(R.string.queding)
                    )
                }
            }
        }

        // Sends the command built for the three action buttons. A view ID that matches none of the
        // branches leaves strSendData empty, so nothing is sent.
        sendData(strSendData, strSendChannelType)
    }

    /**
     * Set only by the factory-reset confirmation and read only by sendData.
     */
    private var factoryReset = false //是否恢复默认

    //更新iot设备连接状态
    private fun updateIotDevState(blValue: Boolean) {
        // When online, the helper is bound to the room's IoT ID and the stored state is set to 1.
        // If Bluetooth is not connected, a state query also goes out over RF straight away and the
        // one-minute count restarts.
        if (blValue) {
            //在线
            tvHint.visibility = View.INVISIBLE
            imgBindInfo.setImageResource(R.drawable.img_bind_online)
            tvBindState.text = getString(R.string.yi_zaixian)
            tvBindState.setTextColor(resources.getColor(R.color.black_tran))

            val strIotID =
                RoomListActivity.getInstance().getNowCtrRoomInfo().getStrRoomBindDevIotID()

            WIFISendDataHelper.getInstance().initIotDevInfo(strIotID)

            RoomListActivity.getInstance().getNowCtrRoomInfo().setIIotDevState(1)

            //连接了wifi模块，先查询状态
            if (!DemoApplication.getInstance().isBLEConnectState(strNowStudyingMac)) {
                //如果不是蓝牙连接，则重新查询一下状态
                val strSendData = CreateCmdType.getQueryRunStateAndSyncTime(strNowStudyingMac, CreateCmdType.CMD_TYPE_CTR_CHANNEL_RF)
                WIFISendDataHelper.getInstance().StartSendData(strIotID, strSendData, true)

                timekeeping = 0
            }
        } else {
            //不在线
            tvHint.visibility = View.INVISIBLE
            // When offline, only the look changes; the stored state and the helper are left as
            // they are.
            imgBindInfo.setImageResource(R.drawable.img_bind_offline)
            tvBindState.text = getString(R.string.chonxin_peiwang)
            tvBindState.setTextColor(resources.getColor(R.color.red))
        }
    }

    //更新日志
    private fun updateLog(strValue: String) {
        // Update progress text goes only to the log, at error level, under this tag.
        Log.e("CtrDeviceActivity", strValue)
    }

    //根据当前状态更新按钮、电量和窗帘图片
    private fun updateRollerState() {
        // All three buttons are reset to untagged and grey before at most one is lit. A state
        // matching none of the cases therefore leaves all three tappable.
        imgAllOpen.setImageResource(R.drawable.img_ctr_all_open_false)
        imgBanOpen.setImageResource(R.drawable.img_ctr_ban_open_false)
        imgAllClose.setImageResource(R.drawable.img_ctr_all_close_false)
        imgAllOpen.tag = false
        imgBanOpen.tag = false
        imgAllClose.tag = false


        val strValue = RoomListActivity.getInstance().getNowCtrRoomInfo().getStrRoomBLEDevMac1()

        // The finished (_ED) value and the in-progress action value light the same button.
        when (DeviceStateInfoHelper.getInstance().getRollerStateByMac(strValue).iNowState) {
            CreateCmdType.ACTION_OPEN_ED, CreateCmdType.ACTION_OPEN -> {
                //全开
                imgAllOpen.setTag(true)
                imgAllOpen.setImageResource(R.drawable.img_ctr_all_open_true)
            }
            CreateCmdType.ACTION_BAN_OPEN_ED, CreateCmdType.ACTION_BAN_OPEN -> {
                //半开
                imgBanOpen.setTag(true)
                imgBanOpen.setImageResource(R.drawable.img_ctr_ban_open_true)
            }
            CreateCmdType.ACTION_CLOSE_ED, CreateCmdType.ACTION_CLOSE -> {
                //全关
                imgAllClose.setTag(true)
                imgAllClose.setImageResource(R.drawable.img_ctr_all_close_true)
            }
        }

        //设置电量信息
        updateVolValue(DeviceStateInfoHelper.getInstance().getRollerStateByMac(strValue).fVoltage)

        //设置当前所在窗帘位置
        switchImgStateByState(DeviceStateInfoHelper.getInstance().getRollerStateByMac(strValue).iNowState)
    }

    //更新电量
    private fun updateVolValue(fVal: Float) {
        // Maps the cached voltage to a percentage by the first threshold it reaches, checked from
        // the top down. Example: 3.90 fails 3.92 but passes 3.87, giving 60% and the drawable
        // img_vol_60. Any value below 3.45, including negatives, gives 0.
        var iPer = 0
        when {
            fVal >= 4.20f -> {
                iPer = 100
            }
            fVal >= 4.06f -> {
                iPer = 90
            }
            fVal >= 3.98f -> {
                iPer = 80
            }
            fVal >= 3.92f -> {
                iPer = 70
            }
            fVal >= 3.87f -> {
                iPer = 60
            }
            fVal >= 3.82f -> {
                iPer = 50
            }
            fVal >= 3.79f -> {
                iPer = 40
            }
            fVal >= 3.77f -> {
                iPer = 30
            }
            fVal >= 3.74f -> {
                iPer = 20
            }
            fVal >= 3.68f -> {
                iPer = 10
            }
            fVal >= 3.45f -> {
                iPer = 5
            }
            fVal >= 0f -> {
                iPer = 0
            }
        }

        //显示电量
        tvVol.text = getString(R.string.dianliang3) + ":" + iPer + "%"
        //当前所显示的电量图片名称
        val strVolImgName = "img_vol_$iPer"
        var identifier =
            mContext.resources.getIdentifier(strVolImgName, "drawable", mContext.packageName)
        imgVol.setImageResource(identifier)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful bind is handled. The new IoT ID and device name are saved on the room,
        // and the screen switches to online, which also points the Wi-Fi helper at the new ID. The
        // row is then saved and a refresh event posted. Both extras are read with !!, so a success
        // result without them throws.
        if (requestCode == iRequestCode_BindIotDev) {
            if (resultCode == iResultCode_BindIotDev_Success) {
                //配网成功了
                val strDeviceName = data?.getStringExtra("deviceName")!!
                val strIotID = data?.getStringExtra("iotId")!!

                RoomListActivity.getInstance().getNowCtrRoomInfo().setStrRoomBindDevIotID(strIotID)
                RoomListActivity.getInstance().getNowCtrRoomInfo().setStrRoomBindDevMAC(strDeviceName)

                //界面刷新
                updateIotDevState(true)

                //数据库修改
                RoomInfoDao(mContext).apply {
                    updateData(RoomListActivity.getInstance().getNowCtrRoomInfo())
                    closeDb()
                }

                //刷新页面
                var msg = MessageInfo(65536)
                msg.iParam = RoomListActivity.getInstance().getNowCtrRoomInfo().getIID()
                EventBus.getDefault().post(msg)


                //配网成功之后，分别通过WIFI和蓝牙通道发送命令
                var strSendData = CreateCmdType.getCMDExecuteAction(
                    CreateCmdType.TYPE_DEV_PAIR,
                    1,
                    strNowStudyingMac,
                    CreateCmdType.CMD_TYPE_CTR_CHANNEL_NETWORK
                )
                // The pair command is sent twice: once in network-channel form through the module
                // and once in BLE form to the curtain. Each send resets the query count.
                WIFISendDataHelper.getInstance().StartSendData(
                    RoomListActivity.getInstance().getNowCtrRoomInfo().getStrRoomBindDevIotID(),
                    strSendData,
                    true
                )

                timekeeping = 0

                val strMac = RoomListActivity.getInstance().getNowCtrRoomInfo().getStrRoomBLEDevMac1()
                strSendData = CreateCmdType.getCMDExecuteAction(
                    CreateCmdType.TYPE_DEV_PAIR,
                    1,
                    strNowStudyingMac,
                    CreateCmdType.CMD_TYPE_CTR_CHANNEL_BLE
                )
                DemoApplication.getInstance().startSendDataByBLE(strMac, strSendData, true)

                timekeeping = 0
            }
        }
    }
}

/*
 * Runs a three-page wizard that picks a room type, then scans for BLE devices, lets the user
 * select one and connect to it, and finally stores that device in the room record passed in the
 * intent. Page changes all go through switchPager, which moves the pager and re-applies the step
 * header state; reaching page index 2 starts a scan. Scan results, connection progress and device
 * status replies arrive on the main thread as MessageInfo events from EventBus and are handled in
 * onReceiveMessageInfo. Scanning follows onResume and onPause, and a 5000 ms timer shows a
 * no-device hint when nothing matching is found.
 */
package com.smart.rolleronlyble.activity

import android.bluetooth.BluetoothDevice
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.aliyun.iot.demo.R
import com.smart.hlk_b50.adapter.ScanBLEDevAdapter
import com.smart.rolleronlyble.BaseActivity
import com.smart.rolleronlyble.DemoApplication
import com.smart.rolleronlyble.adapter.MyPagerAdapter
import com.smart.rolleronlyble.adapter.SelectDevListSlideAdapter
import com.smart.rolleronlyble.dao.RoomInfoDao
import com.smart.rolleronlyble.data.CreateCmdType
import com.smart.rolleronlyble.data.RoomInfoCache
import com.smart.rolleronlyble.util.Utils
import com.smart.rolleronlyble.view.AreaAddWindowHint
import com.smart.rolleronlyble.view.SlideRecyclerView
import com.zalleLia.data.MessageInfo

import kotlinx.android.synthetic.main.activity_add_device.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class AddDeviceActivity : BaseActivity() {
    /**
     * Read from the intent in onCreate, updated and saved by updateRoomInfo, and its id is used to
     * open the room after success.
     */
    private lateinit var nowEditRoomInfo: RoomInfoCache
    private lateinit var view1:View
    private lateinit var view2:View
    private lateinit var view3:View
    private lateinit var selectRecyclerAdapter:SelectDevListSlideAdapter
    private lateinit var scanRecyclerAdapter:ScanBLEDevAdapter
    /**
     * Holds the three inflated pages in order, so a list index equals the pager position used by
     * switchPager and btnNext.
     */
    private var pagerList = ArrayList<View>()

    /**
     * Set in initView3 from the tag of imgSelect1 and written into the room record by
     * updateRoomInfo.
     */
    private var selectRoomType = RoomInfoCache.ROOM_TYPE_ONE
    /**
     * One entry per device address, shared by reference with scanRecyclerAdapter, so every change
     * here is followed by a notify call on that adapter.
     */
    private val bleDevList = ArrayList<BluetoothDevice>()
    private var selectBluetoothDevice: BluetoothDevice? = null//选定的蓝牙设备

    //选择器样式
    private val stepSelectListener = View.OnClickListener {
        // Tapping a step header jumps straight to page 0, 1 or 2 and runs the same setup as the
        // Next button.
        when(it?.id) {
            R.id.rl1-> switchPager(0)
            R.id.rl2-> switchPager(1)
            R.id.rl3-> switchPager(2)
        }
    }

    //已选设备移除监听
    private val onSelectDevDataListener = object : SelectDevListSlideAdapter.OnSelectDevDataListener {
        /**
         * 移除列表中的设备
         * @param iPosition
         */
        override fun onSelectDevRemoveListener(iPosition: Int) {
            // Only one device can be selected, so removing the row disconnects it by address,
            // clears the selection and puts back the single empty placeholder row; Next stays
            // disabled until another scan row is tapped.
            DemoApplication.getInstance().disConnectBLEDev(selectBluetoothDevice?.address, "")
            selectBluetoothDevice = null
            selectRecyclerAdapter.updateDataByPosition("", 0)
            btnNext.isEnabled = false

        }
    }

    /**
     * 执行 选择 操作
     * @param bluetoothDevice
     */
    private fun addSelectDev(bluetoothDevice: BluetoothDevice){
        // A new selection replaces the previous one and is always shown in row 0 of the select
        // list, which also enables connecting.
        selectBluetoothDevice = bluetoothDevice
        selectRecyclerAdapter.updateDataByPosition(selectBluetoothDevice?.name, 0)
        btnNext.isEnabled = true
    }

    //页面具体初始化
    private fun initUI(){
        // The pages are inflated without a parent and handed to the pager. Swiping is disabled, so
        // only switchPager changes the page.
        val inflater = layoutInflater
        view1 = inflater.inflate(R.layout.page_one, null)
        view2 = inflater.inflate(R.layout.page_two, null)
        view3 = inflater.inflate(R.layout.page_three, null)

        pagerList.add(view1)
        pagerList.add(view2)
        pagerList.add(view3)
        viewPager.adapter = MyPagerAdapter(pagerList)
        viewPager.currentItem = 0
        viewPager.setPagingEnabled(false)

        switchPager(0)
        tvBack.setOnClickListener {
            finish()
        }

        // Next moves page 0 to 1 and 1 to 2, and on page 2 it connects. For example, currentItem 1
        // calls switchPager(2), which also clears the list and starts a scan.
        btnNext.setOnClickListener {
            val iNowCurrent = viewPager.currentItem
            if (iNowCurrent < 2){
                switchPager(iNowCurrent + 1)
            }
            else{
                startConnectDevBySelect()
            }
        }

        initView1()
    }

    //页面1初始化
    private fun initView1(){
        // Step 1 is shown as current, and steps 2 and 3 are greyed out.
        imgStepBg1.setImageResource(R.drawable.step_now)
        imgStepOK1.visibility = View.GONE
        tvStepTxt1.visibility = View.VISIBLE
        tvStepTxt1.setTextColor(resources.getColor(R.color.white))

        imgStepBg2.setImageResource(R.drawable.step_no_show)
        imgStepOK2.visibility = View.GONE
        tvStepTxt2.visibility = View.VISIBLE
        tvStepTxt2.setTextColor(resources.getColor(R.color.black_tran))

        imgStepBg3.setImageResource(R.drawable.step_no_show)
        imgStepOK3.visibility = View.GONE
        tvStepTxt3.visibility = View.VISIBLE
        tvStepTxt3.setTextColor(resources.getColor(R.color.black_tran))

        btnNext.isEnabled = true
        btnNext.text = getString(R.string.xiayibu)

    }

    //页面2初始化
    private fun initView2(){
        imgStepBg1.setImageResource(R.drawable.step_now)
        imgStepOK1.visibility = View.VISIBLE
        tvStepTxt1.visibility = View.GONE

        imgStepBg2.setImageResource(R.drawable.step_now)
        imgStepOK2.visibility = View.GONE
        tvStepTxt2.visibility = View.VISIBLE
        tvStepTxt2.setTextColor(resources.getColor(R.color.white))

        imgStepBg3.setImageResource(R.drawable.step_no_show)
        imgStepOK3.visibility = View.GONE
        tvStepTxt3.visibility = View.VISIBLE
        tvStepTxt3.setTextColor(resources.getColor(R.color.black_tran))

        btnNext.isEnabled = true
        btnNext.text = getString(R.string.xiayibu)

        // The room type choice lives only in the Boolean tags of the two ImageViews, and initView3
        // reads the tag of imgSelect1 later. These listeners are set again each time page 2 is
        // shown, which replaces the earlier ones.
        view2.findViewById<LinearLayout>(R.id.llOne).setOnClickListener {
            view2.findViewById<ImageView>(R.id.imgSelect1).tag = true
            view2.findViewById<ImageView>(R.id.imgSelect1).setImageResource(R.drawable.img_select_type_true)
            view2.findViewById<ImageView>(R.id.imgSelect2).tag = false
            view2.findViewById<ImageView>(R.id.imgSelect2).setImageResource(R.drawable.img_select_type_false)
        }

        view2.findViewById<LinearLayout>(R.id.llDouble).setOnClickListener {
            view2.findViewById<ImageView>(R.id.imgSelect1).tag = false
            view2.findViewById<ImageView>(R.id.imgSelect1).setImageResource(R.drawable.img_select_type_false)
            view2.findViewById<ImageView>(R.id.imgSelect2).tag = true
            view2.findViewById<ImageView>(R.id.imgSelect2).setImageResource(R.drawable.img_select_type_true)
        }
    }

    //页面3初始化
    private fun initView3(){
        imgStepBg1.setImageResource(R.drawable.step_now)
        imgStepOK1.visibility = View.VISIBLE
        tvStepTxt1.visibility = View.GONE

        imgStepBg2.setImageResource(R.drawable.step_now)
        imgStepOK2.visibility = View.VISIBLE
        tvStepTxt2.visibility = View.GONE

        imgStepBg3.setImageResource(R.drawable.step_now)
        imgStepOK3.visibility = View.GONE
        tvStepTxt3.visibility = View.VISIBLE
        tvNoScanDev.visibility = View.GONE
        tvStepTxt3.setTextColor(resources.getColor(R.color.white))

        // Next stays disabled on the scan page until addSelectDev runs for a tapped device.
        btnNext.isEnabled = false
        btnNext.text = getString(R.string.queding_lianjie)


        val gifFromResource = GifDrawable(resources, R.drawable.img_scan_dev_ing)
        view3.findViewById<GifImageView>(R.id.gif_iv).setImageDrawable(gifFromResource)

        view3.findViewById<SlideRecyclerView>(R.id.selectOneRecyclerView).visibility = View.VISIBLE
        // A new select adapter is built each time this page is set up, starting from one
        // empty-string placeholder row that addSelectDev overwrites at position 0.
        selectRecyclerAdapter = SelectDevListSlideAdapter(this, arrayListOf(""), onSelectDevDataListener)
        view3.findViewById<SlideRecyclerView>(R.id.selectOneRecyclerView).adapter = selectRecyclerAdapter
        view3.findViewById<SlideRecyclerView>(R.id.selectOneRecyclerView).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        // The tag is true only after llOne is tapped. If neither option was tapped the tag is
        // null, so null.toString() gives null and toBoolean() gives false, which picks
        // ROOM_TYPE_DOUBLE and shows the extra hint.
        selectRoomType = if (view2.findViewById<ImageView>(R.id.imgSelect1).tag?.toString().toBoolean()){
            view3.findViewById<TextView>(R.id.tvAddDevTitle).text = getString(R.string.tianjia_shebei)
            view3.findViewById<TextView>(R.id.tvAddZhuHint).visibility = View.INVISIBLE
            RoomInfoCache.ROOM_TYPE_ONE
        } else{
            view3.findViewById<TextView>(R.id.tvAddDevTitle).text = getString(R.string.tianjia_shebei_zhu)
            view3.findViewById<TextView>(R.id.tvAddZhuHint).visibility = View.VISIBLE

            RoomInfoCache.ROOM_TYPE_DOUBLE
        }
        // The adapter reads bleDevList directly, so a tap at position p selects bleDevList[p].
        scanRecyclerAdapter = ScanBLEDevAdapter(bleDevList, this, object :
                ScanBLEDevAdapter.OnItemClickListener {
            override fun onSelectNewDevClick(view: View?, position: Int) {
                addSelectDev(bleDevList[position])
            }
        })
        view3.findViewById<RecyclerView>(R.id.scanDevRecyclerView).adapter = scanRecyclerAdapter
        view3.findViewById<RecyclerView>(R.id.scanDevRecyclerView).layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
    }

    /**
     * 对扫描蓝牙设备进行控制
     * @param enable 扫描蓝牙设备的状态
     */
    private fun scanDevice(enable: Boolean) {
        // Scanning runs only while page index 2 is showing, so enable=true on another page acts as
        // a stop. Each restart cancels and re-posts the 5000 ms no-device timer.
        if (enable){
            if (viewPager.currentItem == 2) {
                tvNoScanDev.visibility = View.GONE
                mHandler.removeCallbacks(scanNoDevRunnable)
                mHandler.postDelayed(scanNoDevRunnable, 5000L)

                bleDevList.clear()
                // The adapter exists only after initView3 has run once. Before that the list is
                // cleared but no scan is started.
                if (this::scanRecyclerAdapter.isInitialized) {
                    scanRecyclerAdapter.notifyDataSetChanged()
                    DemoApplication.getInstance().startScanBLEDev()
                }
            }
            else {
                DemoApplication.getInstance().stopScanBLEDev()
                mHandler.removeCallbacks(scanNoDevRunnable)
            }
        }
        else {
            DemoApplication.getInstance().stopScanBLEDev()
            mHandler.removeCallbacks(scanNoDevRunnable)
        }

    }

    /**
     * 开始连接用户选择的蓝牙设备
     */
    private fun startConnectDevBySelect(){
        // Scanning stops before the connection attempt. The waiting panel stays visible and Next
        // stays blank until a success, failure or disconnect event restores it.
        scanDevice(false)
        btnNext.isEnabled = false
        btnNext.text = ""
        llWaitStudy.visibility = View.VISIBLE
        tvStudying.text = getString(R.string.zhengzai_lianjie_2)

        // The connection starts only if the selected address is still in the current scan list. If
        // it is not, nothing is sent.
        for (bluetoothDevice in bleDevList) {
            if (bluetoothDevice.address == selectBluetoothDevice?.address) {
                DemoApplication.getInstance().startConnectBLEDev(selectBluetoothDevice?.address)
                break
            }
        }
    }

    //切换当前所在的页面
    private fun switchPager(iNowCurrent:Int){
        // Page 2 also runs initView2 so the room-type listeners are installed on view2 before
        // initView3 reads their tags.
        viewPager.currentItem = iNowCurrent

        when(iNowCurrent){
            0-> initView1()
            1-> initView2()
            2-> {
                initView2()
                initView3()
            }
        }
        // Every entry to page 2 restarts the scan, which empties bleDevList and the scan list.
        if (iNowCurrent == 2){
            scanDevice(true)
        }
    }

    /**
     * 如果配对成功后，更新房间信息
     */
    private fun updateRoomInfo(){
        // Writes the room type and the selected device MAC into the record, saves it and closes
        // the database. It then posts a MessageInfo with code 65536 and the room id to EventBus
        // subscribers.
        val roomInfoDao = RoomInfoDao(mContext)
        nowEditRoomInfo.setStrRoomType(selectRoomType)
        nowEditRoomInfo.setStrRoomBLEDevMac1(selectBluetoothDevice!!.address)

        roomInfoDao.updateData(nowEditRoomInfo)
        roomInfoDao.closeDb()

        val messageInfo = MessageInfo(65536)
        messageInfo.setIParam(nowEditRoomInfo.getIID())
        EventBus.getDefault().post(messageInfo)

    }

    /**
     * Posted by scanDevice and cancelled when a matching device is added or scanning stops, so the
     * hint appears only after 5000 ms with no accepted result.
     */
    private val scanNoDevRunnable = Runnable{
        tvNoScanDev.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_device)

        // The activity cannot start without a RoomInfoCache under the key RoomInfo. A missing
        // extra throws here instead of failing later in updateRoomInfo.
        nowEditRoomInfo = (intent.getSerializableExtra("RoomInfo") as RoomInfoCache?)
                ?: throw NullPointerException("null cannot be cast to non-null type com.smart.rolleronlyble.data.RoomInfoCache")

        initUI()

        // Registered only after initUI has built the views that the handler touches, and
        // unregistered in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Scanning restarts when the screen returns to the foreground but has an effect only on
        // page index 2.
        scanDevice(true)
    }

    override fun onPause() {
        super.onPause()
        // Leaving the foreground always stops scanning and the no-device timer.
        scanDevice(false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessageInfo(msg: MessageInfo) {
        // Code 24576 carries a scan result. It is ignored unless the scan page is showing, which
        // also guarantees that scanRecyclerAdapter exists.
        if (msg.getICode() == 24576) {
            if (viewPager.currentItem != 2){
                return
            }
            val bleDev = msg.getObjects() as? BluetoothDevice
                    ?: throw NullPointerException("null cannot be cast to non-null type android.bluetooth.BluetoothDevice")
            val rssi = msg.iParam
            val byteArray = msg.byteArray
            // Bytes 5 to 7 of the scan data form a header and bytes 8 to 13 are copied as an id,
            // so the array needs at least 14 bytes. Only devices whose header is the hex text
            // AAAAAA (case ignored) are listed.
            val strIdHead = ByteArray(3)
            System.arraycopy(byteArray!!, 5, strIdHead, 0, strIdHead.size)
            val strNowID = ByteArray(6)
            System.arraycopy(byteArray, 8, strNowID, 0, strNowID.size)

            if (! Utils.bytesToHexString(strIdHead).equals("AAAAAA", ignoreCase = true)){
                return
            }

            // Results are matched by address. A known device replaces its entry and refreshes that
            // row, while a new one is appended, hides the hint and cancels the timer.
            var addFlag = true
            for (i in bleDevList.indices) {
                if (bleDevList[i].address == bleDev.address) {
                    addFlag = false
                    bleDevList[i] = bleDev
                    scanRecyclerAdapter.notifyItemChanged(i)
                    break
                }
            }
            if (addFlag) {
                bleDevList.add(bleDev)
                scanRecyclerAdapter.notifyItemInserted(bleDevList.size - 1)

                tvNoScanDev.visibility = View.GONE
                mHandler.removeCallbacks(scanNoDevRunnable)
            }
        }
        else {
            // Code 0 reports connection progress in iParam: 1 shows a connecting toast, 2 marks
            // success, and 3 marks failure.
            if (msg.getICode() == 0) {
                when (msg.iParam) {
                    1 -> showToast(getString(R.string.lianjiezhong))
                    2 -> {
                        showToast(getString(R.string.lianjie_chenggong))
                        val strMac = msg.strMac
                        // After connecting, the selected device is asked for its run state and
                        // time sync on the BLE channel. Links to other devices are ignored
                        // here.
                        if (strMac == selectBluetoothDevice?.address){

                            tvStudying.text = getString(R.string.huoqu_zhuangtai)
                            val senStrData = CreateCmdType.getQueryRunStateAndSyncTime(strMac, CreateCmdType.CMD_TYPE_CTR_CHANNEL_BLE)
                            DemoApplication.getInstance().startSendDataByBLE(strMac, senStrData, true)
                        }

                    }
                    3 -> {
                        val strMac = msg.strMac
                        // Failure events with an empty strParam are dropped. For the selected
                        // device, a retry dialog either restores the Next button or calls
                        // startConnectDevBySelect again.
                        if (msg.strParam == ""){
                            return
                        }
                        if (strMac == selectBluetoothDevice?.address){

                            areaAddWindowHint.setMsgAndShow(getString(R.string.lianjie_shibai_chonshi), object : AreaAddWindowHint.PeriodListener {
                                override fun cancelListener() {
                                    btnNext.isEnabled = true
                                    btnNext.text = getString(R.string.queding_lianjie)
                                    llWaitStudy.visibility = View.GONE
                                }

                                override fun refreshListener() {
                                    startConnectDevBySelect()
                                }

                            }, false)
                        }
                    }
                }
            }

            // A status reply from the selected device completes the add. The record is saved
            // first, then the dialog either disconnects and closes the screen, or opens the room
            // through RoomListActivity and closes.
            if (msg.getICode() == CreateCmdType.TYPE_DEV_STATUS) {
                val strMac = msg.strMac
                if (strMac == selectBluetoothDevice?.address){
                    tvStudying.text = getString(R.string.tianjia_chenggong)
                    updateRoomInfo()
                    areaAddWindowHint.setMsgAndShow(getString(R.string.tianjia_chenggong_xiage_yemian), object : AreaAddWindowHint.PeriodListener {
                        override fun cancelListener() {
                            EventBus.getDefault().unregister(this@AddDeviceActivity)
                            DemoApplication.getInstance().disConnectBLEDev(selectBluetoothDevice?.address, "")
                            finish()
                        }

                        override fun refreshListener() {
                            RoomListActivity.getInstance().gotoOtherActivityByRoomID(nowEditRoomInfo.getIID())
                            finish()
                        }

                    }, false)
                }
            }

            //连接状态
            if (msg.getICode() == 16384) {
                val strMac = msg.strMac
                // Code 16384 with blParam false for the selected device is treated as a lost link.
                // It disconnects, shows the MAC and the reason from strParam, and returns the page
                // to its ready-to-connect state.
                if (strMac == selectBluetoothDevice?.address && !msg.blParam){
                    DemoApplication.getInstance().disConnectBLEDev(selectBluetoothDevice?.address, "")

                    showToast(strMac + "\n" + msg.strParam + "," + getString(R.string.qing_chongshi))

                    btnNext.isEnabled = true
                    btnNext.text = getString(R.string.queding_lianjie)
                    llWaitStudy.visibility = View.GONE

                }
            }
        }
    }
}

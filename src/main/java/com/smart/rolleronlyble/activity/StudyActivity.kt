/*
 * Runs a BLE "study" screen for one curtain device. The user picks a direction and auto or manual
 * mode. startStudy or stopStudy sends a study command to the current room's first BLE MAC. Replies
 * arrive on the main thread through EventBus and move the screen through progress, result, status
 * query and exit. curtainState decides the labels and whether 0x10 is added to the mode code.
 * strNowStudyingMac, set before each send, filters every incoming reply. EventBus registration
 * starts in onCreate after initUI and ends in onDestroy.
 */
package com.smart.rolleronlyble.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import com.aliyun.iot.demo.R
import com.smart.rolleronlyble.BaseActivity
import com.smart.rolleronlyble.DemoApplication
import com.smart.rolleronlyble.data.CreateCmdType
import com.smart.rolleronlyble.data.DeviceStateInfoHelper
import com.smart.rolleronlyble.data.RoomInfoCache
import com.smart.rolleronlyble.view.AreaAddWindowHint
import com.zalleLia.data.MessageInfo
import kotlinx.android.synthetic.main.activity_study.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pl.droidsonroids.gif.GifDrawable

class StudyActivity : BaseActivity(), View.OnClickListener {
    /**
     * Read from the "isFromCtrActivity" extra. When false, leaving the screen disconnects the
     * device, and a finished status query opens CtrDeviceActivity before this screen closes.
     */
    private var isFromCtrActivity=false
    /**
     * Read from the "curtainState" extra, defaulting to 1. The value 1 picks the open-study labels
     * and the +0x10 offset in startStudy; any other value picks the close labels and no offset.
     */
    var curtainState=1//打开或关闭
    /**
     * Stays empty until startStudy or stopStudy runs, so until then every reply whose MAC is not
     * empty is dropped by the MAC checks in onReceiveMessageInfo.
     */
    var strNowStudyingMac=""
    private fun initUI(){
        // Rooms of type ROOM_TYPE_ONE get the single image; every other room type gets the double
        // image.
        if(RoomListActivity.getInstance().getNowCtrRoomInfo().strRoomType==RoomInfoCache.ROOM_TYPE_ONE){
            imgRollerType.setImageResource(R.drawable.img_study_one)
        }else{
            imgRollerType.setImageResource(R.drawable.img_study_double)
        }
        val gif=GifDrawable(getResources(),R.drawable.img_study_ing)
        gif_iv.setImageDrawable(gif)
        // The wait panel stays hidden until a progress reply arrives while auto mode is checked.
        llWaitStudy.visibility=View.GONE
        tvBack.setOnClickListener(this)
        btnNext.setOnClickListener(this)
        imgRollerType.setOnClickListener(this)
        // With these defaults, a first start with no changes sends STUDY_DIRECATION_R_T_L_OPEN,
        // plus 0x10 when curtainState is 1.
        rbLeft.isChecked=true
        rbAuth.isChecked=true
        if(curtainState==1){
            tvCurtainState.text=getString(R.string.xuexi_dakai)
            tvCurtainDirection.text=getString(R.string.guanbi_fangxiang)
        }else{
            tvCurtainState.text=getString(R.string.xuexi_guanbi)
            tvCurtainDirection.text=getString(R.string.dakai_fangxiang)
        }

    }

    /**
     * 显示学习结果
     */
    private fun showStudyResult(strMsg:String,blStudyIng:Boolean){
        // Confirming acts only when blStudyIng is true. It then sends a run-state and sync-time
        // query to the studied device and keeps the loading dialog up, which the TYPE_DEV_STATUS
        // branch requires before it closes the screen.
        areaAddWindowHint.setMsgAndShow(strMsg,object : AreaAddWindowHint.PeriodListener {
            override fun refreshListener() {
                //学习完成更新位置
                if(blStudyIng){
                    loadingDialog.showAndMsg(getString(R.string.chaxun_zhuangtai))
                    val cmd=CreateCmdType.getQueryRunStateAndSyncTime(strNowStudyingMac, CreateCmdType.CMD_TYPE_CTR_CHANNEL_BLE)
                    DemoApplication.getInstance().startSendDataByBLE(strNowStudyingMac,cmd,true)
                }
            }
            override fun cancelListener() {

            }

        },true)
    }


    /**
     * 开始学习
     */
    private fun startStudy(){
        loadingDialog.showAndMsg(getString(R.string.shaohou))
        // The MAC is re-read from the controlled room before each send, so later replies are
        // matched against the device actually addressed.
        strNowStudyingMac=RoomListActivity.getInstance().getNowCtrRoomInfo().strRoomBLEDevMac1
        // The mode code depends on the two radio groups: left gives the right-to-left codes, right
        // the left-to-right ones, and manual their MANUAL forms.
        var iCmdType:Int
        //左右开 或者单开
        if(rbLeft.isChecked){
            //自动 还是手动
            if(rbAuth.isChecked){
                iCmdType=CreateCmdType.STUDY_DIRECATION_R_T_L_OPEN
            }else{
                iCmdType=CreateCmdType.STUDY_DIRECATION_MANUAL_R_T_L_OPEN
            }
        }else{
            if(rbAuth.isChecked){
                iCmdType=CreateCmdType.STUDY_DIRECATION_L_T_R_OPEN
            }else{
                iCmdType=CreateCmdType.STUDY_DIRECATION_MANUAL_L_T_R_OPEN
            }
        }
        //curtainState为1时 加16
        if(curtainState==1){
            // Example: right plus auto with curtainState 1 sends STUDY_DIRECATION_L_T_R_OPEN +
            // 0x10. With curtainState 0, the same choice sends STUDY_DIRECATION_L_T_R_OPEN
            // unchanged.
            iCmdType+=0x10
        }
        val cmd=CreateCmdType.getCMDExecuteStudy(CreateCmdType.TYPE_STUDY_INFO,CreateCmdType.STUDY_STATE_START,iCmdType,strNowStudyingMac, CreateCmdType.CMD_TYPE_CTR_CHANNEL_BLE)
        Log.e("TAG","发送的内容 "+cmd)
        DemoApplication.getInstance().startSendDataByBLE(strNowStudyingMac,cmd,true)
    }

    /**
     * 停止学习
     */
    private fun stopStudy(){
        loadingDialog.showAndMsg(getString(R.string.shaohou))
        strNowStudyingMac=RoomListActivity.getInstance().getNowCtrRoomInfo().strRoomBLEDevMac1
        // The stop code is sent as is, with no 0x10 added, whatever curtainState holds.
        val iCmdType=CreateCmdType.STUDY_DIRECATION_MANUAL_STOP
        // Uses STUDY_STATE_START, the same as startStudy; only the mode code differs.
        val cmd=CreateCmdType.getCMDExecuteStudy(CreateCmdType.TYPE_STUDY_INFO,CreateCmdType.STUDY_STATE_START,iCmdType,strNowStudyingMac, CreateCmdType.CMD_TYPE_CTR_CHANNEL_BLE)
        DemoApplication.getInstance().startSendDataByBLE(strNowStudyingMac,cmd,true)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The connection is left open when the screen was opened from the control screen.
        if(!isFromCtrActivity){
            DemoApplication.getInstance().disConnectBLEDev(strNowStudyingMac,"")
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            com.hlk.smart.roller.R.id.tvBack->{
                if(!isFromCtrActivity){
                    DemoApplication.getInstance().disConnectBLEDev(strNowStudyingMac,"")
                }
                finish()
            }
            com.hlk.smart.roller.R.id.btnNext->{
                // The button's label picks the action. Only the manual-mode progress branch of
                // onReceiveMessageInfo sets it to the stop text.
                if(btnNext.text==getString(R.string.tinzhi_xuexi)){
                    stopStudy()
                }else{
                    startStudy()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_study)
        isFromCtrActivity=intent.getBooleanExtra("isFromCtrActivity",false)
        curtainState=intent.getIntExtra("curtainState",1)
        initUI()
        // Replies posted before this registration are not delivered to this screen.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessageInfo(msg:MessageInfo){
        // Study replies: iParam 3 means success, and 1 or 2 means progress; any other value
        // changes nothing.
        if(msg.iCode==CreateCmdType.TYPE_STUDY_INFO){
            val strMac=msg.strMac
            val iParam=msg.iParam
            //判断是否是当前正在学习的电机
            if(strMac!= strNowStudyingMac){
                return
            }
            if(iParam==3){//成功
                loadingDialog.dismiss()
                // Records state 1 for this MAC in the shared DeviceStateInfoHelper before the
                // result hint is shown.
                DeviceStateInfoHelper.getInstance().getRollerStateByMac(strMac).iNowState=1
                //判断是否是功能控制页面发送的指令
                if(strMac==RoomListActivity.getInstance().getNowCtrRoomInfo().strRoomBLEDevMac1){
                    val strMsg=getString(R.string.xuexi_chenggon)
                    showStudyResult(strMsg,true)
                }
            }else if(iParam==1||iParam==2){
                loadingDialog.dismiss()
                // The mode and direction choices lock on the first progress reply. Auto mode then
                // disables and blanks the button and shows the wait panel. Manual mode turns the
                // button into the stop button checked in onClick.
                rbAuth.isEnabled=false
                rbManual.isEnabled=false
                rbLeft.isEnabled=false
                rbRight.isEnabled=false
                if(rbAuth.isChecked){//自动模式进度时特殊处理
                    btnNext.isEnabled=false
                    btnNext.text=""
                    llWaitStudy.visibility=View.VISIBLE
                    tvStudying.text=getString(R.string.xuexizhon)
                }else{
                    btnNext.isEnabled=true
                    btnNext.text=getString(R.string.tinzhi_xuexi)
                    llWaitStudy.visibility=View.GONE
                }
            }
        }else if(msg.iCode==0){
            val strMac=msg.strMac
            //判断是否是功能控制页面发送的指令
            if(RoomListActivity.getInstance().getNowCtrRoomInfo().strRoomBLEDevMac1!=strMac){
                return
            }
            val iParam=msg.iParam
            if(iParam==1){//连接成功

            }else if(iParam==2){//连接中断

            }else if(iParam==3){//连接失败
                if(msg.strMac!= strNowStudyingMac){
                    return
                }
                areaAddWindowHint.setMsgAndShow(getString(R.string.lanya_lianjie_duankai),object : AreaAddWindowHint.PeriodListener {
                    override fun refreshListener() {
                        val intent=Intent(mContext,RoomListActivity::class.java)
                        intent.flags=Intent.FLAG_ACTIVITY_CLEAR_TOP
                        // CLEAR_TOP brings back an existing RoomListActivity and finishes the
                        // activities above it.
                        startActivity(intent)
                    }

                    override fun cancelListener() {

                    }

                },true)
            }

        }else if(msg.iCode==16384){
            if(msg.strMac!= strNowStudyingMac){
                return
            }
            if(!msg.blParam){
                loadingDialog.dismiss()
                areaAddWindowHint.setMsgAndShow(getString(R.string.shuju_fason_chaoshi), object : AreaAddWindowHint.PeriodListener {
                    override fun refreshListener() {
                        val intent= Intent(mContext, RoomListActivity::class.java)
                        intent.flags= Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(intent)
                    }
                    override fun cancelListener() {

                    }
                },true)
            }
        }else if(msg.iCode==CreateCmdType.TYPE_DEV_STATUS){
            if(msg.strMac!= strNowStudyingMac){
                return
            }
            // A status reply acts only while the loading dialog is showing, as set in
            // showStudyResult before the query. At any other time it is ignored.
            if(!loadingDialog.isShowing){
                return
            }
            loadingDialog.dismiss()
            if(!isFromCtrActivity){
                startActivity(Intent(this,CtrDeviceActivity::class.java))
            }
            // The screen finishes in both cases; CtrDeviceActivity is started only when
            // isFromCtrActivity is false.
            finish()
        }
    }
}

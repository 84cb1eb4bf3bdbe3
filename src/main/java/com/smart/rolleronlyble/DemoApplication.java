/*
 * Keeps app-wide state for three links: one BLE device on a fixed private service, an OTA channel
 * on that device that opens after authentication, and a cloud downstream channel for Wi-Fi
 * devices. BLE data flows from startConnectBLEDev to the connect callback and then to
 * getProFileInfo, which subscribes to notifications. Each notification is hex-encoded, reassembled
 * by checkDataBuffer into 60-character frames and handed to DeviceStateInfoHelper. Cloud messages
 * go through bindChannel, are buffered per device by checkDataBufferWIFI and posted as
 * WIFIMessageInfo events. Scan hits, link status and OTA results reach the UI as EventBus posts.
 * The discovered services, the UUID fields, sendDataHelper and the receive buffers are fields that
 * these callbacks share.
 */
package com.smart.rolleronlyble;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.openaccount.ConfigManager;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileConnectListener;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileDownstreamListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileConnectState;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.component.router.IUrlHandler;
import com.aliyun.iot.aep.component.scan.ScanManager;
import com.aliyun.iot.aep.routerexternal.RouterExternal;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.framework.bundle.BundleManager;
import com.aliyun.iot.aep.sdk.framework.bundle.PageConfigure;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.SDKInitHelper;
import com.aliyun.iot.ilop.demo.page.bean.ResultData;
import com.aliyun.iot.ilop.demo.page.bean.ResultStatus;
import com.aliyun.iot.ilop.demo.page.device.scan.BoneMobileScanPlugin;
import com.aliyun.iot.ilop.page.scan.ScanPageInitHelper;
import com.inuker.bluetooth.library.BluetoothContext;
import com.inuker.bluetooth.library.Code;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleMtuResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.utils.BluetoothLog;
import com.smart.rolleronlyble.data.CreateCmdType;
import com.smart.rolleronlyble.data.DeviceStateInfoHelper;
import com.smart.rolleronlyble.data.SendDataHelper;
import com.smart.rolleronlyble.util.Utils;
import com.zalleLia.data.MessageInfo;
import com.zalleLia.data.WIFIMessageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application object doubles as a singleton reached through getInstance, and its state sits in
 * public fields that BLE library callbacks, cloud-channel callbacks and UI code all read and
 * write.
 */
public class DemoApplication extends AApplication
{
    public String TAG = "DemoApplication";
    /**
     * Assigned in onCreate for the first instance only, and null until onCreate has run.
     */
    public static DemoApplication application;
    public SharedPreferences pref = null;
    /**
     * Set by initBLEClass; both scan methods dereference it, so initBLEClass must run before
     * either of them.
     */
    public BluetoothAdapter bluetoothAdapter;

    /**
     * Only startScanBLEDev and stopScanBLEDev change this flag, so it records what was requested
     * here, not what the adapter is actually doing.
     */
    public boolean isScanning = false; //系统当前是否在搜索
    public BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Devices with a null or empty name are dropped. Each remaining hit is posted as a
            // MessageInfo keyed by MAC and carrying the BluetoothDevice, the RSSI and the raw scan
            // record.
            if(device.getName() != null && device.getName().length() != 0)
            {
                // 通过广播返回，交由UI界面处理
                Log.e(TAG, "leScanCallback: " + device.getName() + ",type:" + device.getType() + ",rssi:" + rssi);
                MessageInfo mei = new MessageInfo(24576, device.getAddress());
                mei.setObjects(device);
                mei.setIParam(rssi);
                mei.setByteArray(scanRecord);
                //发送订阅者广播
                EventBus.getDefault().post(mei);
            }
        }
    };

    //初始化蓝牙适配器
    public void initBLEClass(BluetoothAdapter bluetoothAdapter) {
        this.bluetoothAdapter = bluetoothAdapter;
    }

    //开始扫描是否有蓝牙设备待连接
    public void startScanBLEDev() {
        isScanning = true;
        Log.e(TAG, "startScanBLEDev: 开始搜索...");
        // Stopping with the same callback before starting lets a repeated call restart the scan
        // instead of stacking a second start.
        bluetoothAdapter.stopLeScan(leScanCallback);
        bluetoothAdapter.startLeScan(leScanCallback);
    }

    //停止扫描
    public void stopScanBLEDev() {
        isScanning = false;
        bluetoothAdapter.stopLeScan(leScanCallback);
        Log.e(TAG, "startScanBLEDev: 停止搜索...");
    }

    /**
     * Stays at 20 until an MTU response arrives after a connect.
     */
    public int iMTUSize = 20;  //每包可发送的字节长度（手机），默认设20
    /**
     * Hex text from notifications that has not yet been consumed as whole frames. There is one
     * buffer for every BLE device, and it is cleared each time notifications are enabled on a new
     * connection.
     */
    public String strReceiveDataBuffer = ""; //已收到的字符数据，可能存在需要分包拼接环节

    //连接状态监听，非已连接状态时断开设备
    public BleConnectStatusListener bleConnectStatusListener = new BleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String mac, int status) {
            Log.e(TAG, "BleConnectStatusListener onConnectStatusChanged: " + mac + "，status：" + status + "，isConnect：" + (status == 16));
            // Every status other than 16 is treated as a lost link, and the teardown passes a
            // non-empty message, so the UI gets an error event.
            boolean isConnect = (status == 16); // 16：已连接

            if(isConnect == false)
            {
                // 断开连接
                disConnectBLEDev(mac,getString(R.string.lianjie_yichang));
            }
        }
    };

    //主动断开连接，错误信息非空时通知UI
    public void disConnectBLEDev(String iotId, String strErrorInfo) {
        // sendDataHelper stays null until notifications have been enabled once, hence the check.
        // Pending sends are stopped before the link goes away.
        if(sendDataHelper != null)
            sendDataHelper.StopSend();

        //移除蓝牙连接状态监听，并断开连接
        ClientManager.getClient().unregisterConnectStatusListener(iotId, bleConnectStatusListener);
        ClientManager.getClient().disconnect(iotId);
        // An empty message means a silent disconnect; a non-empty one posts MessageInfo code 0,
        // iParam 3 with the text. A null message would throw NullPointerException here, so callers
        // pass "" rather than null.
        if(strErrorInfo.equalsIgnoreCase("") == false){
            MessageInfo mei = new MessageInfo(0,iotId);
            mei.setIParam(3);
            mei.setStrParam(strErrorInfo);
            //发送订阅者广播
            EventBus.getDefault().post(mei);
        }
    }

    /**
     * Compared case-insensitively with the string form of each discovered service UUID in
     * getProFileInfo.
     */
    public String serviceUuid = "0000fff0-0000-1000-8000-00805f9b34fb";
    /**
     * Holds the UUID object of the matched service, which notify callbacks compare against.
     */
    public UUID mService;

    //读特征用于主动接收设备端的数据
    public String notifyCharacterUuid = "0000fff1-0000-1000-8000-00805f9b34fb";
    public UUID mCharacterRead;

    //写特征用于下发命令
    public String writeCharacterUuid = "0000fff2-0000-1000-8000-00805f9b34fb";
    public UUID mCharacterWrite;

    /**
     * Replaced with the profile's list on every successful connection. chechkAuth and
     * initOTAChannel search this list, so they only find anything after a connect has finished
     * discovery.
     */
    public List<BleGattService> services = new ArrayList<BleGattService>();

    /**
     * 通过发送小助手向蓝牙设备发送数据
     * @param iotID 蓝牙MAC
     * @param strData 待发送的数据
     * */

    public void startSendDataByBLE(String iotID, String strData, boolean broadcast){
        // sendDataHelper is created only in the notify-enabled response in getProFileInfo, so this
        // must not be called before that ready event (MessageInfo code 0, iParam 2).
        sendDataHelper.StartSendData(iotID, strData, broadcast);
    }

    // 获取当前设备是否为连接状态
    public boolean isBLEConnectState(String _iotId) {

        int connectStatus = ClientManager.getClient().getConnectStatus(_iotId);

        // Only library status 2 counts as connected here; every other value returns false.
        return connectStatus == 2;

    }

    /**
     * Returns the value the last MTU response reported, or 20 if none has arrived yet.
     */
    public int getNowBLEMTUSize(){return iMTUSize;}

    /**
     * These three are filled only by initOTAChannel, which runs after chechkAuth succeeds, and
     * stay null before that.
     */
    public UUID mOTAService;
    public UUID mOTACharacterRead;
    public UUID mOTACharacterWrite;

    public void sendOTADataForNoRsp(final String iotID, byte[] data){

        // Writes without response on the OTA write characteristic. Both branches of the callback
        // only log, so the caller never learns the result code.
        ClientManager.getClient().writeNoRsp(iotID, mOTAService,
                mOTACharacterWrite, data, new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        if (code == 0) {
                            Log.e(TAG, "sendOTADataForResult，" + iotID + ",发送OTA数据结果：code：" + code + " :" + Code.toString(code));
                        }
                        else{
                            Log.e(TAG, "sendOTADataForResult，" + iotID + ",发送OTA数据结果：code：" + code + " :" + Code.toString(code));
                        }
                    }
                });
    }

    public String getStrOTA_Write(){
        // Returns the configured UUID text, not a discovered UUID object.
        return otaWriteCharacterUuid;
    }


    // 开始连接LinkedBLE设备
    public void startConnectBLEDev(final String _iotId) {

        //注册连接状态监听
        ClientManager.getClient().registerConnectStatusListener(_iotId, bleConnectStatusListener);
        // Allows two retries and a 10,000 ms timeout for both the connection and service
        // discovery.
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(2)   //重连次数
                .setConnectTimeout(10000)   //连接超时
                .setServiceDiscoverRetry(2)  //服务发现重试次数
                .setServiceDiscoverTimeout(10000)  //服务发现超时时间
                .build();
        ClientManager.getClient().connect(_iotId, options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                BluetoothLog.v(String.format("profile:\n%s", data));
                // Code 0 is success. The MTU request is asynchronous, and getProFileInfo runs
                // without waiting for it, so iMTUSize can still be 20 when the ready event is
                // posted.
                if(code == 0) {
                    ClientManager.getClient().requestMtu(_iotId, 512, new BleMtuResponse() {
                        @Override
                        public void onResponse(int code, Integer data) {
                            if (code == 0) {
                                Log.e(TAG, _iotId + "，request mtu success,!!!!!!!!! MTU = " + data + "!!!!!!!!");
                            } else{
                                Log.e(TAG, _iotId + "，request mtu failed，当前MTU = " + data);
                            }
                            // Assigned in both branches, so after a failed request the size the
                            // stack reports is used as well.
                            iMTUSize = data;
                        }
                    });
                    Log.e(TAG, "连接成功，开始获取相关服务通道！");
                    getProFileInfo(_iotId, data);
                }
                else{
                    Log.e(TAG, "连接失败，code：" + Code.toString(code));
                    // The code's text is non-empty, so disConnectBLEDev also posts an error event
                    // to the UI.
                    disConnectBLEDev(_iotId, Code.toString(code));
                }
            }
        });
    }

    /**
     * A new instance is created on each successful notify setup, bound to the UUIDs held at that
     * moment; it is null before the first connection.
     */
    public SendDataHelper sendDataHelper = null;

    /**
     * Only the first service matching serviceUuid is searched. Inside it the write characteristic
     * is recorded and notifications on the read characteristic are requested. The ready event and
     * the SendDataHelper come later from the notify response, not from this method. Any missing
     * piece ends in disConnectBLEDev with a message.
     */
    private void getProFileInfo(String iotId, BleGattProfile profile){
        String strErrorInfo = "";
        boolean isFindService = false;

        boolean isFindReadChannel = false, isFindWriteChannel = false;

        services = profile.getServices();
        for (BleGattService service : services) {
            if(service.getUUID().toString().equalsIgnoreCase(serviceUuid))  //找到符合规则的服务
            {
                isFindService = true;
                mService = service.getUUID();
                isFindReadChannel = false;
                isFindWriteChannel = false;
                List<BleGattCharacter> characters = service.getCharacters();
                for (BleGattCharacter character : characters) {
                    if (character.getUuid().toString().equalsIgnoreCase(notifyCharacterUuid)) //发现符合规则的特征
                    {

                        isFindReadChannel = true;
                        mCharacterRead = character.getUuid();
                        //主动接收私有服务特征的数据
                        ClientManager.getClient().notify(iotId, mService, mCharacterRead, new BleNotifyResponse() {
                            @Override
                            public void onNotify(UUID service, UUID character, byte[] value) {
                                // Bytes become upper-case hex with two characters per byte, which
                                // is the unit checkDataBuffer counts in.
                                String strData = Utils.bytesToHexString(value).toUpperCase();
                                Log.e(TAG, iotId + "notify，接受数据：" + strData);
                                // Only notifications from the recorded service and characteristic
                                // are processed. Any such reply stops the helper's pending send
                                // before the data is parsed.
                                if (service.equals(mService) && character.equals(mCharacterRead)) {
                                    //处理收到的数据，并派发事件到各UI
                                    sendDataHelper.StopSend();
                                    feedBleData(DemoApplication.this, iotId, strData);
                                }
                            }

                            @Override
                            public void onResponse(int code) {
                                //开启广播
                                if (code == 0) {
                                    Log.e(TAG, iotId + "接收广播已开启！");
                                    // Drops leftover hex from an earlier link so it cannot join
                                    // with frames from this one.
                                    strReceiveDataBuffer = "";
                                    //启动发送小助手
                                    sendDataHelper = new SendDataHelper(DemoApplication.getInstance(), mService, mCharacterRead, mCharacterWrite);
                                    MessageInfo mei = new MessageInfo(0, iotId);
                                    mei.setIParam(2);
                                    //发送订阅者广播
                                    EventBus.getDefault().post(mei);
                                } else {
                                    Log.e(TAG, iotId + "接收广播开启失败！code：" + Code.toString(code));
                                    disConnectBLEDev(iotId, Code.toString(code));

                                }
                            }
                        });

                    } else if (character.getUuid().toString().equalsIgnoreCase(writeCharacterUuid)) //发现符合规则的特征
                    {
                        isFindWriteChannel = true;
                        mCharacterWrite = character.getUuid();
                    }
                }
                // Stops at the first matching service, even if others share the UUID.
                break;

            }
        }

        // Each failing check overwrites the message, so the last one wins. If the service is
        // missing, both channel flags are also false and the write-channel text is the one
        // reported.
        if(isFindService == false){
            strErrorInfo = getString(R.string.meiyou_touchuan);
        }
        if(isFindReadChannel == false){
            strErrorInfo = getString(R.string.du_tongdao_bu_wanshan) + isFindReadChannel;
        }
        if(isFindWriteChannel == false){
            strErrorInfo = getString(R.string.xie_tongdao_bu_wanshan) + isFindWriteChannel;
        }

        if(strErrorInfo.equalsIgnoreCase("") == false){
            Log.e(TAG,strErrorInfo);
            disConnectBLEDev(iotId, strErrorInfo);
        }

    }

    /*OTA通道初始化*/
    public String otaServiceUuid = "02f00000-0000-0000-0000-00000000fe00";
    public String otaNotifyCharacterUuid = "02f00000-0000-0000-0000-00000000ff02";
    public String otaWriteCharacterUuid = "02f00000-0000-0000-0000-00000000ff01";
    /**
     * Repeats the discovery pattern on the OTA service, using the list from the last connect, and
     * reports through events without disconnecting. MessageInfo code 16 carries iParam 18 once
     * notifications are on, or iParam 19 with a message on failure. Each OTA notification is
     * posted as code 20 with the raw bytes.
     */
    private void initOTAChannel(final String iotId) {

        String strErrorInfo = "";
        boolean isFindService = false, isFindReadChannel = false, isFindWriteChannel = false;
        for (BleGattService service : services) {
            if(service.getUUID().toString().equalsIgnoreCase(otaServiceUuid))  //找到符合规则的服务
            {
                isFindService = true;
                mOTAService = service.getUUID();
                isFindReadChannel = false;
                isFindWriteChannel = false;
                List<BleGattCharacter> characters = service.getCharacters();
                for (BleGattCharacter character : characters) {
                    if (character.getUuid().toString().equalsIgnoreCase(otaNotifyCharacterUuid)) //发现符合规则的特征
                    {
                        isFindReadChannel = true;
                        mOTACharacterRead = character.getUuid();
                        //主动接收私有服务特征的数据
                        ClientManager.getClient().notify(iotId, mOTAService, mOTACharacterRead, new BleNotifyResponse() {
                            @Override
                            public void onNotify(UUID service, UUID character, byte[] value) {

                                // Unlike the main channel, the bytes are posted as received, with
                                // no buffering or frame checks.
                                if (service.equals(mOTAService) && character.equals(mOTACharacterRead)) {
                                    //处理收到的数据，并派发事件到各UI
                                    String strData = Utils.bytesToHexString(value).toUpperCase();
                                    Log.e(TAG, iotId + "OTA，接收广播返回数据：" + strData);

                                    MessageInfo mei = new MessageInfo(20, iotId);
                                    mei.setByteArray(value);

                                    //发送订阅者广播
                                    EventBus.getDefault().post(mei);
                                }
                            }

                            @Override
                            public void onResponse(int code) {
                                //开启广播
                                MessageInfo mei = new MessageInfo(16, iotId);
                                if (code == 0) {
                                    Log.e(TAG, iotId + "OTA接收广播已开启！");

                                    mei.setIParam(18); //接收广播已开启
                                    mei.setStrParam("");

                                } else {
                                    String strErrorInfo = iotId + getString(R.string.OTA_jieshou_guangbo_shibai) + Code.toString(code);
                                    Log.e(TAG, iotId + "OTA接收广播开启失败！code：" + Code.toString(code));
                                    mei.setIParam(19); //失败返回
                                    mei.setStrParam(strErrorInfo);

                                }
                                //发送订阅者广播
                                EventBus.getDefault().post(mei);
                            }
                        });

                    } else if (character.getUuid().toString().equalsIgnoreCase(otaWriteCharacterUuid)) //发现符合规则的特征
                    {
                        isFindWriteChannel = true;
                        mOTACharacterWrite = character.getUuid();
                    }
                }
                break;

            }
        }
        // Same overwrite order as in getProFileInfo. Because the notify response posts separately,
        // a failure can produce both this event and one from onResponse.
        if(isFindService == false){
            strErrorInfo = getString(R.string.meiyou_touchuan);
        }
        if(isFindReadChannel == false){
            strErrorInfo = getString(R.string.du_tongdao_bu_wanshan) + isFindReadChannel;
        }
        if(isFindWriteChannel == false){
            strErrorInfo = getString(R.string.xie_tongdao_bu_wanshan) + isFindWriteChannel;
        }

        if(strErrorInfo.equalsIgnoreCase("") == false){
            Log.e(TAG,strErrorInfo);

            MessageInfo mei = new MessageInfo(16, iotId);

            mei.setIParam(19); //失败返回
            mei.setStrParam(strErrorInfo);

            //发送订阅者广播
            EventBus.getDefault().post(mei);
        }

    }

    /**
     * Same text as otaServiceUuid, so authentication runs on the OTA service.
     */
    public String authServiceUuid = "02f00000-0000-0000-0000-00000000fe00";
    public String authCharacterUuid = "02f00000-0000-0000-0000-00000000ff05";
    /**
     * Writes the ASCII bytes of "HiLink" to the auth characteristic without response, then reads
     * the characteristic back. Only a reply whose first byte is 1 opens the OTA channel. A failed
     * read or any other first byte posts nothing, and a failed write posts code 16, iParam 19. If
     * the service or characteristic is absent from services, nothing happens at all.
     */
    public void chechkAuth(final String iotID){
        for (BleGattService service : services) {
            if (service.getUUID().toString().equalsIgnoreCase(authServiceUuid))  //找到鉴权的服务
            {
                List<BleGattCharacter> characters = service.getCharacters();
                for (final BleGattCharacter character : characters) {
                    if (character.getUuid().toString().equalsIgnoreCase(authCharacterUuid)) //发现符合规则的特征
                    {
                        //先鉴定
                        ClientManager.getClient().writeNoRsp(iotID, service.getUUID(),
                                character.getUuid(), "HiLink".getBytes(), new BleWriteResponse() {
                                    @Override
                                    public void onResponse(int code) {
                                        Log.e(TAG, "sendOTADataForResult，" + iotID + ",发送OTA数据结果：code：" + code + " :" + Code.toString(code));
                                        if (code == 0) {
                                            ClientManager.getClient().read(iotID, service.getUUID(),
                                                    character.getUuid(), new BleReadResponse() {
                                                        @Override
                                                        public void onResponse(int code, byte[] data) {
                                                            if (data != null && data.length > 0 && data[0] == 1) { //授权通过
                                                                initOTAChannel(iotID);
                                                            }
                                                        }
                                                    });
                                        } else {
                                            MessageInfo mei = new MessageInfo(16, iotID);

                                            mei.setIParam(19); //失败返回
                                            mei.setStrParam(iotID + getString(R.string.shenfen_yanzheng) + Code.toString(code));
                                            //发送订阅者广播
                                            EventBus.getDefault().post(mei);
                                        }
                                    }
                                });
                        // Uses only the first matching characteristic.
                        break;
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Keeps the first instance if onCreate runs again.
        if (application == null)
            application = this;
        BluetoothContext.set(this);
        // Preferences are opened before the process check, so getValueBySharedPreferences works in
        // every process of the app.
        pref = getSharedPreferences("SharedPreferencesInfo", Activity.MODE_PRIVATE);
        // A process whose name differs from the package name stops here. SDK init, page routing
        // and channel binding therefore run only in the main process.
        if (!getPackageName().equals(ThreadTools.getProcessName(this, android.os.Process.myPid()))) {
            return;
        }
        //设置bundle名
        ConfigManager.getInstance().setBundleName("com.aliyun.iot.demo");
        initALiSDK();   //初始化sdk

        /**
         *  注册原生页面路由
         */
        BundleManager.init(this, (application, pageConfigure) -> {
            // Nothing is registered when no navigation list is supplied.
            if (pageConfigure == null || pageConfigure.navigationConfigures == null) {
                return;
            }

            List<PageConfigure.NavigationConfigure> registeredNavigationConfigures = new ArrayList<>();
            for (PageConfigure.NavigationConfigure config: pageConfigure.navigationConfigures) {
                String navigationCode = config.navigationCode;
                // Entries missing a navigation code or intent URL are skipped; the rest are copied
                // field by field into a new configure object.
                if (navigationCode == null || navigationCode.isEmpty())
                    continue;
                String navigationIntentUrl = config.navigationIntentUrl;
                if (navigationIntentUrl == null || navigationIntentUrl.isEmpty())
                    continue;

                PageConfigure.NavigationConfigure newConfig = new PageConfigure.NavigationConfigure();
                newConfig.navigationCode = config.navigationCode;
                newConfig.navigationIntentUrl = config.navigationIntentUrl;
                newConfig.navigationIntentAction = config.navigationIntentAction;
                newConfig.navigationIntentCategory = config.navigationIntentCategory;

                registeredNavigationConfigures.add(newConfig);
                ALog.d("BundleManager", "register-native-page: " + config.navigationCode + ", " + config.navigationIntentUrl);
                // Maps the navigation code to its URL, then binds a NativeUrlHandler so that
                // opening the URL launches an Android intent.
                RouterExternal.getInstance().registerNativeCodeUrl(newConfig.navigationCode, newConfig.navigationIntentUrl);
                RouterExternal.getInstance().registerNativePages(Collections.singletonList(newConfig.navigationIntentUrl), new NativeUrlHandler(newConfig));
            }

        });
        //注册扫码页面路由
        ScanManager.getInstance().registerPlugin("boneMobile", new BoneMobileScanPlugin());
        ScanPageInitHelper.initPageScanRouterConfig();

        //设置虚拟机策略
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= 24) {
            builder.detectFileUriExposure();
        }

        // Bound last, after the SDK initialisation above.
        bindChannel();      //注册下行数据与通道状态回调

    }

    /**
     * Any locale language containing "en" selects en-US; every other language falls back to zh-CN.
     */
    public void initALiSDK() {
        //初始化sdk
        SDKInitHelper.init(this);

        //国际化，按系统语言设置
        android.content.res.Configuration config = getResources().getConfiguration();
        String language = config.locale.getLanguage();
        if (language.contains("en")) {
            IoTSmart.setLanguage("en-US");//英文
        } else {
            IoTSmart.setLanguage("zh-CN");
        }
    }

    public void bindChannel() {
        MobileChannel.getInstance().registerDownstreamListener(true, new IMobileDownstreamListener() {
            @Override
            public boolean shouldHandle(String identify) {
                // Returning true sends every downstream message to onCommand.
                return true;
            }

            @Override
            public void onCommand(String s, String msg) {
                ALog.e(TAG, "数据下行记录，Topic = " + s + ", data=" + msg);
                // Branches are tested in order by plain substring search, so a message containing
                // both "WIFI_Band" and "status" takes only this branch. The WIFI_Band value text
                // is fed to checkDataBufferWIFI as frame data.
                if(msg.indexOf("WIFI_Band") >= 0) {
                    ResultData resultData = JSON.parseObject(msg.toString(), ResultData.class);
                    String mac = resultData.getIotId();
                    String str = resultData.getItems().getWIFI_Band().getValue();
                    feedWifiData(DemoApplication.this, mac, str);
                }
                else if(msg.indexOf("status") >= 0){
                    ResultStatus resultData = JSON.parseObject(msg.toString(), ResultStatus.class);
                    String mac = resultData.getIotId();
                    int iValue = resultData.getStatus().getValue();
                    // Forwards the status value as a Wi-Fi connect-state event for that iotId.
                    WIFIMessageInfo wifimei = new WIFIMessageInfo(WIFIMessageInfo.i_WIFI_CONNECT_STATE,mac);
                    wifimei.setIParam(iValue);
                    EventBus.getDefault().post(wifimei);
                }
                else if(msg.indexOf("\"operation\":\"Bind\"") >= 0){
                    try {
                        JSONObject data = new JSONObject(msg).optJSONObject("value");
                        String iotId = data.optString("iotId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else if(msg.indexOf("\"operation\":\"Unbind\"") >= 0){
                    // Posts bind state false for the iotId inside the "value" object. A JSON parse
                    // error is printed and the message is dropped.
                    try {
                        JSONObject data = new JSONObject(msg).optJSONObject("value");
                        String iotId = data.optString("iotId");
                        WIFIMessageInfo wifimei = new WIFIMessageInfo(WIFIMessageInfo.i_WIFI_BIND_STATE,iotId);
                        wifimei.setBlParam(false);
                        EventBus.getDefault().post(wifimei);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        MobileChannel.getInstance().registerConnectListener(true, new IMobileConnectListener() {
            @Override
            public void onConnectStateChange(MobileConnectState mobileConnectState) {
                // Channel state changes are only logged.
                ALog.e(TAG, "通道状态变化，state=" + mobileConnectState);
            }
        });
    }

    public boolean isScanning() {
        return isScanning;
    }

    public String getValueBySharedPreferences(String key) {
        // Returns "" when the key has never been saved.
        return pref.getString(key, "");
    }

    public void saveValueBySharedPreferences(String key, String value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        // commit writes synchronously and blocks the caller until the value is stored.
        editor.commit();
    }

    public static DemoApplication getInstance() {
        return application;
    }

    /**
     * A frame is 60 hex characters (30 bytes): "AA" at 0-2, data at 2-54, a channel byte at 54-56,
     * a checksum byte at 56-58 and "BB" at 58-60. The loop runs while a whole frame could fit, and
     * a shorter remainder waits for the next notification. For example, "11" followed by a valid
     * frame is 62 characters: the header check fails, two characters are dropped, and the
     * remaining 60 parse as one frame, leaving "".
     */
    private void checkDataBuffer(String MAC, String strData){
        strReceiveDataBuffer += strData;

        String strTempData = "";
        while(strReceiveDataBuffer.length() >= 60)
        {
            strTempData = strReceiveDataBuffer.substring(0,2);
            if(strTempData.equalsIgnoreCase("AA")){
                strTempData = strReceiveDataBuffer.substring(58,60);
                if(strTempData.equalsIgnoreCase("BB")){
                    //校验和：对包头之后、校验位之前的数据计算，与包中的校验位比较
                    String strChecksum160 = CreateCmdType.makeChecksum(strReceiveDataBuffer.substring(2,2 + 54));
                    strTempData = strReceiveDataBuffer.substring(2 + 54,2 + 54 + 2);
                    if(strChecksum160.equalsIgnoreCase(strTempData))
                    {
                        //数据匹配，接收数据有效
                        String strRight = strReceiveDataBuffer.substring(0,60);
                        Log.e(TAG,"BLEDev_MAC：" + MAC + ",checkDataBuffer,接收 BLE 有效数据:" + strRight);
                        //先判断该接收的数据是否属于蓝牙
                        if(strRight.substring(2+52,2+52+2).equalsIgnoreCase(CreateCmdType.CMD_TYPE_CTR_CHANNEL_BLE_RESULT))
                        {

                            DeviceStateInfoHelper.Companion.getInstance().analysisDataByMAC(MAC, strRight);
                        }
                        else{
                            Log.e(TAG,"BLEDev_MAC：" + MAC + ",返回的数据不属于蓝牙也不属于RF，则不用理会！");
                        }

                        //匹配上，则去掉这包数据
                        strReceiveDataBuffer = strReceiveDataBuffer.substring(4 + 56);

                    }
                    else{
                        //校验和不对，两字节串移
                        strReceiveDataBuffer = strReceiveDataBuffer.substring(2);
                    }

                }
                else{
                    //包尾不对的，两字节串移
                    strReceiveDataBuffer = strReceiveDataBuffer.substring(2);
                }

            }
            else{
                //包头不对的，两字节串移
                strReceiveDataBuffer = strReceiveDataBuffer.substring(2);
            }

        }

    }

    // 该方法用于Android接收蓝牙数据后创建UI需要的事件
    public static void feedBleData(DemoApplication demoApplication, String iotID, String strData) {
        // Static entry point used by the notify callback; everything is parsed against this
        // instance's single buffer.
        demoApplication.checkDataBuffer(iotID,strData);
    }

    /*wifi数据接收管理 beg*/
    public HashMap<String,String> wifiDataBufferMap = new HashMap<String,String>();
    /**
     * Uses the same 60-character framing and checksum as checkDataBuffer, but accepts RF-result
     * frames and posts each one as a WIFIMessageInfo receive event carrying the frame text.
     */
    private void checkDataBufferWIFI(String MAC, String strData){

        String strReceiveDataBuffer = wifiDataBufferMap.get(MAC);
        if(strReceiveDataBuffer == null){
            strReceiveDataBuffer = "";
        }
        strReceiveDataBuffer += strData;

        String strTempData = "";
        while(strReceiveDataBuffer.length() >= 60)
        {
            strTempData = strReceiveDataBuffer.substring(0,2);
            if(strTempData.equalsIgnoreCase("AA")){
                strTempData = strReceiveDataBuffer.substring(58,60);
                if(strTempData.equalsIgnoreCase("BB")){
                    //校验和：对包头之后、校验位之前的数据计算，与包中的校验位比较
                    String strChecksum160 = CreateCmdType.makeChecksum(strReceiveDataBuffer.substring(2,2 + 54));
                    strTempData = strReceiveDataBuffer.substring(2 + 54,2 + 54 + 2);
                    if(strChecksum160.equalsIgnoreCase(strTempData))
                    {
                        //数据匹配，接收数据有效
                        String strRight = strReceiveDataBuffer.substring(0,60);
                        Log.e(TAG,"WIFIDev_Iot：" + MAC + ",checkDataBuffer,接收 WIFI 有效数据:" + strRight);
                        //先判断该接收的数据是否属于WIFI
                        if(strRight.substring(2+52,2+52+2).equalsIgnoreCase(CreateCmdType.CMD_TYPE_CTR_CHANNEL_RF_RESULT))
                        {

                            WIFIMessageInfo mei = new WIFIMessageInfo(WIFIMessageInfo.i_WIFI_RECEIVE_DATA,MAC);
                            mei.setStrParam(strRight);

                            EventBus.getDefault().post(mei);
                        }
                        else{
                            Log.e(TAG,"WIFIDev_Iot：" + MAC + ",返回的数据不属于RF，则不用理会！");
                        }

                        //匹配上，则去掉这包数据
                        strReceiveDataBuffer = strReceiveDataBuffer.substring(4 + 56);

                    }
                    else{
                        //校验和不对，两字节串移
                        strReceiveDataBuffer = strReceiveDataBuffer.substring(2);
                    }

                }
                else{
                    //包尾不对的，两字节串移
                    strReceiveDataBuffer = strReceiveDataBuffer.substring(2);
                }

            }
            else{
                //包头不对的，两字节串移
                strReceiveDataBuffer = strReceiveDataBuffer.substring(2);
            }

        }

        // Stores the remainder, including "" when everything was consumed, so the next message for
        // this iotId continues from it.
        wifiDataBufferMap.put(MAC, strReceiveDataBuffer);

    }

    // 该方法用于Android接收WIFI数据后创建UI需要的事件
    public static void feedWifiData(DemoApplication demoApplication, String iotID, String strData) {
        demoApplication.checkDataBufferWIFI(iotID,strData);
    }

    /*wifi数据接收管理 end*/

    public static final class NativeUrlHandler implements IUrlHandler {
        public final String TAG = "NativeUrlHandler";
        public final PageConfigure.NavigationConfigure navigationConfigure;

        public NativeUrlHandler(PageConfigure.NavigationConfigure navigationConfigure) {
            this.navigationConfigure = navigationConfigure;
        }

        @Override
        public void onUrlHandle(Context context, String url, Bundle extras, boolean startActForResult, int reqCode) {
            ALog.d(TAG, "onUrlHandle: url: " + url);
            // A null context or an empty URL is ignored.
            if (context == null || url == null || url.isEmpty())
                return;
            Intent intent = new Intent();
            Uri uri = Uri.parse(url);
            intent.setData(uri);

            if (navigationConfigure.navigationIntentAction != null)
                intent.setAction(navigationConfigure.navigationIntentAction);

            if (navigationConfigure.navigationIntentCategory != null)
                intent.addCategory(navigationConfigure.navigationIntentCategory);

            // From Android O onward the intent is limited to this app's package, so only its own
            // activities can match.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                intent.setPackage(context.getPackageName());

            ALog.d(TAG, "startActivity(): url: " + navigationConfigure.navigationIntentUrl
                    + ", startActForResult: " + startActForResult + ", reqCode: " + reqCode);
            startActivity(context, intent, extras, startActForResult, reqCode);
        }

        private void startActivity(Context context, Intent intent, Bundle extras, boolean startActForResult, int reqCode) {
            if (context == null || intent == null)
                return;

            if (extras != null)
                intent.putExtras(extras);

            if (startActForResult) {
                // Result requests need an Activity context; with any other context the request is
                // dropped silently.
                if (!(context instanceof Activity))
                    return;
                ((Activity) context).startActivityForResult(intent, reqCode);
            } else {
                // An Application context has no task, so it needs FLAG_ACTIVITY_NEW_TASK. Activity
                // and Service contexts start the intent as is, and any other Context type is
                // ignored.
                if (context instanceof Application) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (context instanceof Activity) {
                    context.startActivity(intent);
                } else if (context instanceof Service) {
                    context.startActivity(intent);
                }
            }
        }
    }
}

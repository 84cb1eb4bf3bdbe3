package com.smart.rolleronlyble.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.demo.R;
import com.smart.rolleronlyble.BaseActivity;
import com.smart.rolleronlyble.DemoApplication;
import com.smart.rolleronlyble.view.SelectBindInfoWindow;
import com.zalleLia.data.MessageInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds a Wi-Fi companion: Wi-Fi name and password, the companion picked from a BLE scan, then one
 * cloud bind call. Result 1 with "deviceName" (companion MAC) and "iotId", or 2 on failure.
 */
public class ConfigNetWorkActivity extends BaseActivity {
    public EditText etWifiName, etWifiPassword;
    public TextView tvBindDevMac;
    public SelectBindInfoWindow selectBindInfoWindow;
    public BluetoothDevice selectDev = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_network);
        etWifiName = findViewById(R.id.etWifiName);
        etWifiPassword = findViewById(R.id.etWifiPassword);
        tvBindDevMac = findViewById(R.id.tvBindDevMac);

        selectBindInfoWindow = new SelectBindInfoWindow(this, R.style.dialog_style, new SelectBindInfoWindow.PeriodListener() {
            @Override
            public void refreshListener(BluetoothDevice d) {
                DemoApplication.getInstance().stopScanBLEDev();
                selectDev = d;
                tvBindDevMac.setText(d == null ? getString(R.string.peiwang_xuanze_banlv) : d.getAddress());
            }
        });

        findViewById(R.id.tvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.llSelectBindDev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBindInfoWindow.showDialog();
                DemoApplication.getInstance().startScanBLEDev();
            }
        });

        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindDev();
            }
        });

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //扫描结果交给选择窗口
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessageInfo(MessageInfo msg) {
        if (msg.getICode() == 24576) {
            selectBindInfoWindow.updateScanBindInfo((BluetoothDevice) msg.getObjects());
        }
    }

    //通过云端绑定窗帘伴侣
    private void bindDev() {
        final String strSSID = etWifiName.getText().toString().trim();
        if (strSSID.equals("")) {
            showToast(getString(R.string.peiwang_qing_shuru_wifi));
            return;
        }
        if (selectDev == null) {
            showToast(getString(R.string.peiwang_qing_xuanze_banlv));
            return;
        }
        final String strDeviceName = selectDev.getAddress();
        getLoadingDialog().showAndMsg(getString(R.string.peiwang_bangding_zhong));

        Map<String, Object> params = new HashMap<>();
        params.put("deviceName", strDeviceName);
        params.put("ssid", strSSID);
        params.put("password", etWifiPassword.getText().toString());

        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setPath("/thing/companion/bind")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.0")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, final Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getLoadingDialog().dismiss();
                        showToast(getString(R.string.peiwang_bangding_shibai) + "：" + e.getMessage());
                        setResult(CtrDeviceActivity.Companion.getIResultCode_BindIotDev_Fail());
                        finish();
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, final IoTResponse response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getLoadingDialog().dismiss();
                        if (response.getCode() == 200) {
                            String strIotID = ((JSONObject) response.getData()).optString("iotId");
                            setResult(CtrDeviceActivity.Companion.getIResultCode_BindIotDev_Success(), new Intent()
                                    .putExtra("deviceName", strDeviceName)
                                    .putExtra("iotId", strIotID));
                        } else {
                            showToast(getString(R.string.peiwang_bangding_shibai) + "：" + response.getCode() + ":" + response.getLocalizedMsg());
                            setResult(CtrDeviceActivity.Companion.getIResultCode_BindIotDev_Fail());
                        }
                        finish();
                    }
                });
            }
        });
    }
}

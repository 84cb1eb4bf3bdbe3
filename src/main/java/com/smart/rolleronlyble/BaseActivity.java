package com.smart.rolleronlyble;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.aliyun.iot.demo.R;
import com.smart.rolleronlyble.view.AreaAddWindowHint;
import com.smart.rolleronlyble.view.LoadingDialog;

/**
 * Base of every screen but FirstActivity. The dialogs are made in onCreate, because some screens
 * construct an activity only to get its class.
 */
public class BaseActivity extends Activity {
    public Context mContext;
    public Handler mHandler = new Handler(Looper.getMainLooper());
    public AreaAddWindowHint areaAddWindowHint;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        loadingDialog = new LoadingDialog(this, R.style.dialog_style);
        areaAddWindowHint = new AreaAddWindowHint(this, R.style.dialog_style);
    }

    public LoadingDialog getLoadingDialog() {
        return loadingDialog;
    }

    //提示信息，可在任意线程调用
    public void showToast(final String strMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

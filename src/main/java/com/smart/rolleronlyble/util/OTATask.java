package com.smart.rolleronlyble.util;

import android.os.AsyncTask;

import com.aliyun.iot.demo.R;
import com.smart.rolleronlyble.DemoApplication;

/**
 * The OTA tasks' common part: the answer comes in through recvValue / isResultCallBack (set by the
 * activity on MessageInfo 20).
 */
public abstract class OTATask extends AsyncTask<Object, Void, Void> {
    public volatile byte[] recvValue = null;
    public volatile boolean isResultCallBack = false;

    //发送一包并等待应答（最多3秒），成功返回null，否则返回原因
    protected String sendAndWait(String strMac, byte[] packet, WriterOperation woperation, int iCmd) {
        recvValue = null;
        isResultCallBack = false;
        DemoApplication.getInstance().sendOTADataForNoRsp(strMac, packet);
        long lEnd = System.currentTimeMillis() + 3000;
        while (!isResultCallBack) {
            if (isCancelled() || System.currentTimeMillis() > lEnd) {
                return DemoApplication.getInstance().getString(R.string.ota_wu_yingda);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return DemoApplication.getInstance().getString(R.string.ota_wu_yingda);
            }
        }
        if (!woperation.isAnswerOK(recvValue, iCmd)) {
            return DemoApplication.getInstance().getString(R.string.ota_yingda_cuowu);
        }
        return null;
    }
}

package com.smart.rolleronlyble.util;

import android.os.AsyncTask;
import android.os.Handler;

import com.aliyun.iot.demo.R;
import com.smart.rolleronlyble.DemoApplication;

/**
 * Asks the motor where the image upload starts. execute(handler, woperation, mac, fileLength).
 * The answer comes in through recvValue / isResultCallBack (set by the activity on MessageInfo 20).
 * Posts 444 with the start address, or 333 with the reason.
 */
public class GetOTAAddrTask extends AsyncTask<Object, Void, Void> {
    public volatile byte[] recvValue = null;
    public volatile boolean isResultCallBack = false;

    @Override
    protected Void doInBackground(Object... params) {
        Handler handler = (Handler) params[0];
        WriterOperation woperation = (WriterOperation) params[1];
        String strMac = (String) params[2];
        long fileLength = (Long) params[3];

        String strError = sendAndWait(strMac, woperation.getStartPacket((int) fileLength), woperation, WriterOperation.CMD_START);
        if (strError != null) {
            handler.obtainMessage(333, strError).sendToTarget();
        } else {
            handler.obtainMessage(444, woperation.getAddress(recvValue)).sendToTarget();
        }
        return null;
    }

    //发送一包并等待应答（最多3秒），成功返回null，否则返回原因
    private String sendAndWait(String strMac, byte[] packet, WriterOperation woperation, int iCmd) {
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

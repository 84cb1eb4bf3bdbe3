package com.smart.rolleronlyble.util;

import android.os.Handler;

import com.aliyun.iot.demo.R;
import com.smart.rolleronlyble.DemoApplication;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.CRC32;

/**
 * Sends the image in packages and waits for each answer, then the end packet.
 * execute(handler, woperation, mac, file, startAddress, packageSize). The answers come in through
 * recvValue / isResultCallBack. Posts 111 with the percent sent, 222 with a log line at the end,
 * or 333 with the reason when an answer is missing or bad.
 */
public class SendOTAFileTask extends OTATask {
    @Override
    protected Void doInBackground(Object... params) {
        Handler handler = (Handler) params[0];
        WriterOperation woperation = (WriterOperation) params[1];
        String strMac = (String) params[2];
        File file = (File) params[3];
        int iAddress = (Integer) params[4];
        int iPackageSize = (Integer) params[5];

        byte[] image = new byte[(int) file.length()];
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            in.readFully(image);
            in.close();
        } catch (IOException e) {
            handler.obtainMessage(333, e.toString()).sendToTarget();
            return null;
        }

        while (iAddress < image.length) {
            int iLength = Math.min(iPackageSize, image.length - iAddress);
            String strError = sendAndWait(strMac, woperation.getDataPacket(iAddress, image, iAddress, iLength),
                    woperation, WriterOperation.CMD_DATA);
            if (strError == null && woperation.getAddress(recvValue) != iAddress + iLength) {
                strError = DemoApplication.getInstance().getString(R.string.ota_yingda_cuowu);
            }
            if (strError != null) {
                handler.obtainMessage(333, strError).sendToTarget();
                return null;
            }
            iAddress += iLength;
            handler.obtainMessage(111, iAddress * 100f / image.length).sendToTarget();
        }

        CRC32 crc32 = new CRC32();
        crc32.update(image);
        String strError = sendAndWait(strMac, woperation.getEndPacket(crc32.getValue()), woperation, WriterOperation.CMD_END);
        if (strError != null) {
            handler.obtainMessage(333, strError).sendToTarget();
        } else {
            handler.obtainMessage(222, DemoApplication.getInstance().getString(R.string.ota_fasong_wancheng) + "：" + file.getName()).sendToTarget();
        }
        return null;
    }
}

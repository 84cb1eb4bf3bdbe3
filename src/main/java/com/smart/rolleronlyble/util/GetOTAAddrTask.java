package com.smart.rolleronlyble.util;

import android.os.Handler;

/**
 * Asks the motor where the image upload starts. execute(handler, woperation, mac, fileLength).
 * Posts 444 with the start address, or 333 with the reason.
 */
public class GetOTAAddrTask extends OTATask {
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
}

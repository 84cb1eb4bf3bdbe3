package com.smart.rolleronlyble.util;

import android.content.res.Resources;
import android.util.Log;

import com.aliyun.iot.demo.R;
import com.smart.rolleronlyble.DemoApplication;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The FTP server that holds the motor firmware files, named by their version in 8 hex digits
 * (e.g. 01000002.bin). Host, port, user, password and folder come from res/values/settings.xml.
 */
public class FTPUtils {
    private static final String TAG = "FTPUtils";
    private static FTPUtils ftpUtils;
    private final FTPClient ftpClient = new FTPClient();

    public static synchronized FTPUtils getInstance() {
        if (ftpUtils == null) {
            ftpUtils = new FTPUtils();
        }
        return ftpUtils;
    }

    public boolean isFTPConnected() {
        return ftpClient.isConnected();
    }

    //连接、登录，并设置被动模式和二进制传输
    public synchronized boolean initFTPSetting() {
        Resources res = DemoApplication.getInstance().getResources();
        try {
            ftpClient.connect(res.getString(R.string.ftp_host), res.getInteger(R.integer.ftp_port));
            if (ftpClient.login(res.getString(R.string.ftp_user), res.getString(R.string.ftp_password))
                    && ftpClient.changeWorkingDirectory(res.getString(R.string.ftp_folder))
                    && ftpClient.setFileType(FTP.BINARY_FILE_TYPE)) {
                ftpClient.enterLocalPassiveMode();
                return true;
            }
        } catch (IOException e) {
            Log.e(TAG, "initFTPSetting: " + e);
        }
        try {
            ftpClient.disconnect();
        } catch (IOException e) {
            Log.e(TAG, "disconnect: " + e);
        }
        return false;
    }

    //服务器上比当前版本新的最新固件文件名，没有则为""
    public synchronized String getUpdateFileName(String strVersion) {
        String strFileName = "";
        try {
            long lNewest = Long.parseLong(strVersion, 16);
            String[] names = ftpClient.listNames();
            for (int i = 0; names != null && i < names.length; i++) {
                if (names[i].matches("[0-9A-Fa-f]{8}\\.bin") && Long.parseLong(names[i].substring(0, 8), 16) > lNewest) {
                    lNewest = Long.parseLong(names[i].substring(0, 8), 16);
                    strFileName = names[i];
                }
            }
        } catch (IOException | NumberFormatException e) {
            Log.e(TAG, "getUpdateFileName: " + e);
        }
        return strFileName;
    }

    //下载文件，完整保存后返回true
    public synchronized boolean downLoadFile(String strLocalPath, String strRemoteName) {
        try (OutputStream out = new FileOutputStream(strLocalPath)) {
            return ftpClient.retrieveFile(strRemoteName, out);
        } catch (IOException e) {
            Log.e(TAG, "downLoadFile: " + e);
            return false;
        }
    }
}

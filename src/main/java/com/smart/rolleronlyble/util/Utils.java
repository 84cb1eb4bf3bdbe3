package com.smart.rolleronlyble.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;

import com.smart.rolleronlyble.DemoApplication;

import java.io.File;

public class Utils {

    /**
     * byte[] 转十六进制字符串，每字节两位大写字符
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : src) {
            stringBuilder.append(String.format("%02X", b & 0xFF));
        }
        return stringBuilder.toString();
    }

    /**
     * 十六进制字符串转 byte[]，每两位字符一个字节
     */
    public static byte[] hexStringToBytes(String hexString) {
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * 十六进制字符串转二进制字符串，每字节8位，高位补0，如 "8A" 得 "10001010"
     */
    public static String hexToBinary(String hex) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i + 2 <= hex.length(); i += 2) {
            String strBits = Integer.toBinaryString(Integer.parseInt(hex.substring(i, i + 2), 16));
            while (strBits.length() < 8) {
                strBits = "0" + strBits;
            }
            stringBuilder.append(strBits);
        }
        return stringBuilder.toString();
    }

    /**
     * 二进制字符串转十六进制字符串，每8位两位大写字符，高位补0，如 "00001010" 得 "0A"
     */
    public static String binaryString2hexString(String bString) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i + 8 <= bString.length(); i += 8) {
            stringBuilder.append(String.format("%02X", Integer.parseInt(bString.substring(i, i + 8), 2)));
        }
        return stringBuilder.toString();
    }

    /**
     * 当前应用的版本名称
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 应用自己的文件夹下的子文件夹路径，不存在时创建
     */
    public static String isExistDir(Context context, String strSubDir) {
        File dir = new File(context.getFilesDir(), strSubDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 文件大小转为 B、KB、MB、GB 文字
     */
    public static String formatFileSize(long fileSize) {
        if (fileSize < 1024) {
            return fileSize + "B";
        } else if (fileSize < 1024 * 1024) {
            return String.format("%.2fKB", fileSize / 1024.0);
        } else if (fileSize < 1024 * 1024 * 1024) {
            return String.format("%.2fMB", fileSize / (1024.0 * 1024));
        } else {
            return String.format("%.2fGB", fileSize / (1024.0 * 1024 * 1024));
        }
    }

    /**
     * 文字中的关键字以指定的文字样式显示
     */
    public static SpannableString matcherSearchText(String text, String keyword, int styleRes) {
        SpannableString spannableString = new SpannableString(text);
        int index = text.indexOf(keyword);
        if (index >= 0) {
            spannableString.setSpan(new TextAppearanceSpan(DemoApplication.getInstance(), styleRes),
                    index, index + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
}

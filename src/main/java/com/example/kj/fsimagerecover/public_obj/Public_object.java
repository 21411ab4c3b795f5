package com.example.kj.fsimagerecover.public_obj;

import android.content.Context;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * Helpers shared by the screens: the app's version, request signatures and time stamps.
 */
public class Public_object {
    /**
     * The manifest's versionName, or "" when it can't be read.
     */
    public static String getCurrentVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The request signature: the MD5 hex digest of the entries as key=value joined by '&', in key
     * order.
     */
    public static String return_key(TreeMap<String, String> map) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The current time as digits, to the second, for file names.
     */
    public static String current_stamp_time() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }
}

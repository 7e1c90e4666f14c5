/*
 * Reads device facts for reporting: screen size, network operator name, the active network's type,
 * and the Wi-Fi hardware address. Each method asks a system service or interface list on its own
 * and shares no state with the others. Failures turn into a fixed fallback of "", null or ""
 * rather than an exception, except that a null context is not checked.
 */
package com.synono.sdk.openapi.base.open.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.NetworkInterface;
import java.util.Collections;

public class DeviceInfoUtils {

    /**
     * The screen as width x height in pixels, e.g. "1080x1920".
     */
    public static String getDisplayResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getNetworkOperatorName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service or a null operator name both give "".
        String name = manager == null ? null : manager.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /**
     * The active network as {type, subtype}, e.g. {"WIFI", ""} or {"MOBILE", "LTE"}; null when
     * there is none or it cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static String[] getNetworkAccessMode(Context context) {
        try {
            // Reading the active network needs the network-state permission; without it a
            // SecurityException is caught below and null is returned.
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            // A network that exists but is not connected counts as none.
            if (info == null || !info.isConnected()) {
                return null;
            }
            // Wi-Fi usually has no subtype name, so a null subtype becomes "", which gives
            // {"WIFI", ""} rather than a null element.
            return new String[]{info.getTypeName(), info.getSubtypeName() == null ? "" : info.getSubtypeName()};
        } catch (SecurityException e) {
            LogUtils.e("network access mode: " + e.getMessage());
            return null;
        }
    }

    /**
     * The Wi-Fi interface's hardware address as aa:bb:…, or "" when the system does not give it.
     */
    public static String getMacAddress() {
        try {
            // A null interface enumeration makes Collections.list throw; that exception, like a
            // SocketException, lands in the catch and the method gives "".
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = networkInterface.getHardwareAddress();
                // Only the interface named wlan0 counts, in any letter case, and only when it
                // reports an address.
                if (!"wlan0".equalsIgnoreCase(networkInterface.getName()) || address == null) {
                    continue;
                }
                StringBuilder mac = new StringBuilder();
                for (byte b : address) {
                    // %02x prints a negative byte as its unsigned value, so byte -1 becomes "ff",
                    // and every byte gives exactly two digits joined by colons.
                    mac.append(mac.length() > 0 ? ":" : "").append(String.format("%02x", b));
                }
                return mac.toString();
            }
        } catch (Exception e) {
            LogUtils.e("mac address: " + e.getMessage());
        }
        return "";
    }
}

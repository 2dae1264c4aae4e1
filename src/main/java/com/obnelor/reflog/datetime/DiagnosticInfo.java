/*
 * Builds plain-text diagnostic strings: device details read from android.os.Build, one "label:
 * value" pair per line, and a fixed app version line.
 */
package com.obnelor.reflog.datetime;

import android.os.Build;

public final class DiagnosticInfo {
    public static final String getDeviceInfo() {
        return "android version: " + Build.VERSION.SDK_INT + "\n" +
                "device: " + Build.DEVICE + "\n" +
                "model: " + Build.MODEL + "\n" +
                "product: " + Build.PRODUCT + "\n" +
                "manufacturer: " + Build.MANUFACTURER;
    }

    public static final String getAppVersion() {
        // Ends with a newline, unlike getDeviceInfo.
        return "app version: 0.8.9\n";
    }
}

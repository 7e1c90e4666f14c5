package com.qq.e.comm.plugin.apkmanager;

import android.content.pm.PackageManager;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.GDTLogger;

/**
 * STAND-IN for the GDT SDK's keeper of ad APKs: an app's status is 1 (InstallState) when the device
 * has it, else 0; it serves the dispatch code, whose bodies are hidden, so it does not run here.
 */
public class ApkManager {

    private static volatile ApkManager sInstance;

    public static ApkManager getInstance() {
        if (sInstance == null) {
            synchronized (ApkManager.class) {
                if (sInstance == null) {
                    sInstance = new ApkManager();
                }
            }
        }
        return sInstance;
    }

    public int getStatus(String packageName) {
        try {
            GDTADManager.getInstance().getAppContext().getPackageManager().getPackageInfo(packageName, 0);
            return 1;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public void updateTask(ApkDownloadTask task) {
        GDTLogger.d("apk task " + task);
    }
}

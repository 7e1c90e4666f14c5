/*
 * Application subclass that starts the SDK's shared services and forwards lifecycle events to
 * JYSDK. attachBaseContext runs first: it sets up ContextInitializer, gives WebView a per-process
 * data directory on Android P and later, and hands the context to JYSDK. onCreate then sets up the
 * database, configures and starts SdkManager, and notifies JYSDK. onTerminate resets and releases
 * SdkManager before notifying JYSDK, and the memory and configuration callbacks pass straight
 * through.
 */
package com.synono.sdk.openapi;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.webkit.WebView;

import com.synono.sdk.openapi.union.ContextInitializer;
import com.synono.sdk.openapi.union.DatabaseManager;
import com.synono.sdk.openapi.union.SdkManager;
import com.synono.sdk.openapi.union.TaskConfig;

public class JYApplicationLike extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // initApp catches its own exceptions, so JYSDK.applicationOnCreate still runs when
            // setting up the database or SdkManager fails.
            initApp(this);
            JYSDK.getInstance().applicationOnCreate(this);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initApp(Application application) {
        try {
            // The database is set up before SdkManager, and reset is called before setConfig and
            // start; it is the same reset that onTerminate calls before release.
            DatabaseManager.getInstance().init(application);
            SdkManager.getInstance().init(application);
            SdkManager.getInstance().reset();
            SdkManager.getInstance().setConfig(TaskConfig.create());
            SdkManager.getInstance().start();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ContextInitializer.init(base);
        // From Android P, WebView does not let several processes of one app share a data
        // directory, so each secondary process is given its own suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(base);
            // The main process, whose name equals the package name, keeps the default WebView
            // directory.
            if (!base.getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        JYSDK.getInstance().attachBaseContext(base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        JYSDK.getInstance().applicationOnConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        JYSDK.getInstance().applicationOnLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        try {
            SdkManager.getInstance().reset();
            SdkManager.getInstance().release();
            JYSDK.getInstance().applicationOnTerminate();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        JYSDK.getInstance().applicationOnTrimMemory(level);
    }

    /**
     * 获取当前进程的名称
     */
    private String getProcessName(Context context) {
        // Finds this process by comparing each running entry's pid with Process.myPid(). Returns
        // null when the context is null or when no entry matches.
        if (context == null) {
            return null;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }
}

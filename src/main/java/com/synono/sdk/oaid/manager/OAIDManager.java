/*
 * Process-wide holder for the state of the OAID lookup. initOAID loads the JLibrary entry, then
 * runs a MiitHelper whose callbacks write the oaid, the support flag and the error code back into
 * this singleton. The fields start as an empty OAID, supported, and error code -1, so anyone who
 * reads them before the callbacks arrive sees those defaults.
 */
package com.synono.sdk.oaid.manager;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.JLibrary;
import com.synono.sdk.oaid.helper.MiitHelper;

public class OAIDManager {
    public volatile static OAIDManager manager;

    public String oaid = "";
    public boolean isSupportOaid = true;
    public int errorCode = -1;

    /**
     * Stores whatever string the helper delivers, including null; getOaid turns null or empty into
     * "".
     */
    public MiitHelper.AppIdsUpdater appIdsUpdater = new MiitHelper.AppIdsUpdater() {

        @Override
        public void OnIdsAvalid(String oaid) {
            OAIDManager.this.oaid = oaid;
        }
    };

    /**
     * Uses double-checked locking, so only the first calls take the lock, and the volatile field
     * makes a finished instance visible to other threads.
     */
    public static OAIDManager getInstance() {
        if (manager == null) {
            synchronized (OAIDManager.class) {
                if (manager == null) {
                    manager = new OAIDManager();
                }
            }
        }
        return manager;
    }

    public void initOAID(Context context) {
        try {
            // A failure here is only printed, and the helper still runs afterwards.
            JLibrary.InitEntry(context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        MiitHelper helper = new MiitHelper(appIdsUpdater);
        helper.getDeviceIds(context);
    }

    public String getOaid() {
        return !TextUtils.isEmpty(oaid) ? oaid : "";
    }

    public boolean isSupportOaid() {
        return isSupportOaid;
    }

    public void setIsSupportOaid(boolean isSupportOaid) {
        this.isSupportOaid = isSupportOaid;
    }

    public void setIsSupportOaid(boolean isSupportOaid, int errorCode) {
        this.isSupportOaid = isSupportOaid;
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

}

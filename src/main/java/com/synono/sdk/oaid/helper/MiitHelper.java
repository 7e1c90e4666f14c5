/*
 * Asks the MdidSdkHelper library for the device's OAID and passes the outcome to OAIDManager and
 * to an AppIdsUpdater. getDeviceIds starts the library with this object as its listener. The
 * library's later OnSupport callback stores the support flag in the OAIDManager singleton and
 * hands the OAID string to the updater. Some return codes from the init call mark the device as
 * unsupported straight away.
 */
package com.synono.sdk.oaid.helper;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.synono.sdk.oaid.manager.OAIDManager;
import com.synono.sdk.openapi.base.open.utils.LogUtils;

public class MiitHelper implements IIdentifierListener {

    /**
     * Receives the OAID from OnSupport; when it is null the OAID is dropped, although the support
     * flag is still recorded.
     */
    public AppIdsUpdater _listener;

    public MiitHelper(AppIdsUpdater listener) {
        _listener = listener;
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
        // A null supplier returns before anything is recorded, so the support flag keeps its
        // previous value, which starts as true in OAIDManager.
        if (idSupplier == null) {
            return;
        }

        OAIDManager.getInstance().setIsSupportOaid(isSupport);

        String oaid = idSupplier.getOAID();
        if (_listener != null) {
            _listener.OnIdsAvalid(oaid);
        }
    }

    public void getDeviceIds(Context cxt) {
        int nres = initMdidSdk(cxt);

        // 初始化返回以下错误码时标记为不支持OAID
        if (nres == 1008612) {
            OAIDManager.getInstance().setIsSupportOaid(false, nres);
        } else if (nres == 1008613) {
            OAIDManager.getInstance().setIsSupportOaid(false, nres);
        } else if (nres == 1008611) {
            OAIDManager.getInstance().setIsSupportOaid(false, nres);
        } else if (nres == 1008614) {
            OAIDManager.getInstance().setIsSupportOaid(false, nres);
        } else if (nres == 1008615) {
            OAIDManager.getInstance().setIsSupportOaid(false, nres);
        }

        // Any other return code leaves the support flag alone here, and the result then comes only
        // through OnSupport, if the library calls it.
        LogUtils.d("adid return value: " + nres);
    }

    private int initMdidSdk(Context cxt) {
        // The int this call returns is what getDeviceIds checks against the listed codes.
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    public interface AppIdsUpdater {
        void OnIdsAvalid(String oaid);
    }
}

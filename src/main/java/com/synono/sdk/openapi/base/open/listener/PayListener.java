/*
 * Told each payment outcome, with the order's PayInfo, and when the pay view closes.
 */
package com.synono.sdk.openapi.base.open.listener;

import com.synono.sdk.openapi.base.open.bean.PayInfo;

public interface PayListener {

    void onPaySuccess(PayInfo payInfo);

    void onPayFailure(PayInfo payInfo, int code, String msg);

    void onPayCancel(PayInfo payInfo);

    void onPayViewDismiss(PayInfo payInfo);
}

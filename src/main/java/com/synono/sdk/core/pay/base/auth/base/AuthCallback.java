package com.synono.sdk.core.pay.base.auth.base;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

/**
 * 支付回调
 * 
 */
public abstract class AuthCallback {

    /**
     * 拉起第三方的方式
     */
    public int mWith;

    /**
     *指令
     */
    public int mAction;

    /**
     * 准备
     */
    public void onStart() {

    }
    
    /**
     * 结束
     */
    public void onFinish() {

    }
    
    /**
     * 失败
     * @param code
     * @param msg
     */
    public void onFailed(int code, String msg) {

    }

    /**
     * 取消
     */
    public void onCancel() {

    }

    /**
     * 拉起三方成功
     */
    public void onSuccessForPay(String outTradeNo, String result) {

    }

    /**
     * 拉起三方成功
     * @param success
     * @param msg
     */
    public void onSuccessForRouse(String success, String msg) {

    }

    /**
     * 拉起三方打开指定路径
     * @param resp
     */
    public void onSuccessForOpenMiniProgram(WXLaunchMiniProgram.Resp resp) {

    }

	/**
	 * Final, so subclasses may override the callbacks but not these accessors; returns 0 until a
	 * value is set.
	 */
	public final int getWith() {
		return mWith;
	}

    /**
     * 这里是动作方式
     * @return
     */
	public final int getAction() { return mAction; }
    
    /**
     * 设置 With
     * @param with
     */
    public final void setWith(int with, int action) {
        // Both values are always written together, so a caller changing only the launch mode must
        // pass the current action again.
        this.mWith = with;
        this.mAction = action;
 	}
}

/*
 * Implements the three checkout entry points by checking for a logged-in user and then opening a
 * UI on the activity's main thread. pay shows PayDialog, webPay shows WebPayDialog, and
 * miniProgramPay launches a WeChat mini program through AuthProxy. When UserHelper has no current
 * user, each entry point reports a login failure with code -1 through onPayFailure and returns
 * early. For the mini-program path, buildMiniProgramPayParams gathers game, role, order, device,
 * app and BI values into an ordered map and encodes it as the query string of the mini-program
 * page. The launch listener then maps cancel and failure back onto the caller's PayListener.
 */
package com.synono.sdk.core.pay.base.bridge.proxy;

import android.app.Activity;
import android.os.Build;

import com.synono.sdk.core.pay.base.auth.AuthProxy;
import com.synono.sdk.core.pay.base.bridge.base.PayBase;
import com.synono.sdk.core.pay.view.PayDialog;
import com.synono.sdk.core.pay.view.WebPayDialog;
import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.bean.JYGameInfo;
import com.synono.sdk.openapi.base.open.bean.PayInfo;
import com.synono.sdk.openapi.base.open.bean.PayOrderData;
import com.synono.sdk.openapi.base.open.helper.BISysHelper;
import com.synono.sdk.openapi.base.open.helper.GameInfoHelper;
import com.synono.sdk.openapi.base.open.helper.SDKConfigHelper;
import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.listener.OpenMiniProgramListener;
import com.synono.sdk.openapi.base.open.listener.PayListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.AppUtils;
import com.synono.sdk.openapi.base.open.utils.DeviceInfoUtils;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.SPUtils;
import com.synono.sdk.openapi.base.open.utils.ToolUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 支付代理
 */
public class PayProxy implements PayBase {

    /**
     * 构造小程序支付参数
     */
    private String buildMiniProgramPayParams(Activity activity, PayOrderData payOrderData) {
        // LinkedHashMap keeps insertion order, so the query string lists keys in the order they
        // are put below. When activity or payOrderData is null the map stays empty, and buildQuery
        // is called with no entries.
        Map<String, String> params = new LinkedHashMap<>();
        if (activity != null && payOrderData != null) {
            JYGameInfo gameInfo = GameInfoHelper.getInstance().getGameInfo();

            // These defaults apply when no game info has been reported: empty strings for ids and
            // names, and 0 for levels and times. Those keys are still sent, so for example
            // user_level becomes "0".
            String userId = "";
            String userName = "";
            int userLevel = 0;
            long userCreateTime = 0;
            String serverId = "";
            String serverName = "";
            String roleId = "";
            String roleName = "";
            int roleLevel = 0;
            long roleCreateTime = 0;
            int vipLevel = 0;

            if (gameInfo != null) {
                userId = gameInfo.getUser_id();
                userName = gameInfo.getUser_name();
                userLevel = gameInfo.getUser_level();
                userCreateTime = gameInfo.getUser_create_time();
                serverId = gameInfo.getServer_id();
                serverName = gameInfo.getServer_name();
                roleId = gameInfo.getRole_id();
                roleName = gameInfo.getRole_name();
                roleLevel = gameInfo.getRole_level();
                roleCreateTime = gameInfo.getRole_create_time();
                vipLevel = gameInfo.getVip_level();
            }

            // Age stays 0 when UserHelper has no current user; this method itself does not require
            // a logged-in user.
            int age = 0;
            UserInfo userInfo = UserHelper.getInstance().getCurrentUserInfo();
            if (userInfo != null) {
                age = userInfo.getAge();
            }

            //open id
            params.put("user_id", userId);
            //用户名
            params.put("user_name", userName);
            //游戏等级
            params.put("user_level", String.valueOf(userLevel));
            //创角时间 时间戳
            params.put("user_create_time", String.valueOf(userCreateTime));
            //当前所在区服ID
            params.put("server_id", serverId);
            //当前所在区服名称
            params.put("server_name", serverName);
            //角色id
            params.put("role_id", roleId);
            //角色名
            params.put("role_name", roleName);
            //角色等级
            params.put("role_level", String.valueOf(roleLevel));
            //创角时间 时间戳
            params.put("role_create_time", String.valueOf(roleCreateTime));
            //VIP等级
            params.put("vip_level", String.valueOf(vipLevel));
            //年龄
            params.put("user_age", String.valueOf(age));
            //订单信息
            params.put("orderId", payOrderData.getOrderId());
            //价格
            params.put("price", String.valueOf(payOrderData.getPrice()));
            //商品名称
            params.put("productName", payOrderData.getProductName());
            //透传参数
            params.put("extra", payOrderData.getExtra());
            //游戏服务端回调地址
            params.put("notify_url", payOrderData.getNotify_url());
            //包名
            params.put("package_name", activity.getPackageName());
            //设备类型
            params.put("system", "android");
            //系统版本
            params.put("system_version", Build.VERSION.RELEASE);
            //设备品牌
            params.put("brand", Build.BRAND);
            //设备型号
            params.put("model", Build.MODEL);
            //设备分辨率
            params.put("screen", DeviceInfoUtils.getDisplayResolution(activity));
            //设备运营商名称
            params.put("net_carrier", DeviceInfoUtils.getNetworkOperatorName(activity));
            //设备网络模式
            String[] networks = DeviceInfoUtils.getNetworkAccessMode(activity);
            // Only the first element of the returned access-mode array is sent, and a null array
            // yields an empty value.
            params.put("net_access", networks != null ? networks[0] : "");
            //mac地址
            params.put("mac", DeviceInfoUtils.getMacAddress());
            //包名
            params.put("package_name", activity.getPackageName());
            //安装包版本号
            params.put("version_code", String.valueOf(AppUtils.getVersionCode(activity)));
            //安装包版本名
            params.put("version_name", AppUtils.getVersionName(activity));
            //SDK版本
            params.put("ver", "1.3.0");
            //設備唯一id
            params.put("uuid", JYSDK.getInstance().getUUID(activity));
            //渠道标识
            params.put("channel", JYSDK.getInstance().getChannel(activity));

            /************************************************** bi info **************************************************/
            //trace id
            params.put("track_id", BISysHelper.getInstance().getTraceId());
            //游戏id
            params.put("pid", SDKConfigHelper.getInstance().getSDKConfigValue("pid"));
            //激活次数
            params.put("activate_times", String.valueOf(SPUtils.getInstance(activity).getInt("jy_sdk_bi_active_num", 0)));
            //激活时间
            params.put("create_time", String.valueOf(SPUtils.getInstance(activity).getLong("jy_sdk_bi_active_create_time", 0)));

            //登录次数
            params.put("login_times", String.valueOf(SPUtils.getInstance(activity).getInt("jy_sdk_bi_active_num", 0)));
            //登录时间
            params.put("reg_time", String.valueOf(SPUtils.getInstance(activity).getLong("jy_sdk_bi_active_create_time", 0)));
            //uuid注册时间
            params.put("uuid_create_time", String.valueOf(SPUtils.getInstance(activity).getLong("jy_sdk_bi_active_create_time", 0)));

            // 推广信息
            params.put("utag", BISysHelper.getInstance().getBIAppInfo() != null ? (String) BISysHelper.getInstance().getBIAppInfo().get("utag") : "0");
            /************************************************* bi info end ***********************************************/
        }
        // Encodes the collected map into the query string that launchMiniProgram places after the
        // question mark of the page path.
        return ToolUtils.buildQuery(params);
    }

    /**
     * 调起微信小程序支付
     *
     * @param activity    页面上下文
     * @param payOrderData    支付作订单参数
     * @param payListener 支付监听
     */
    @Override
    public void miniProgramPay(Activity activity, PayOrderData payOrderData, PayListener payListener) {
        // Starts from an empty PayInfo so the listener still receives a built object when
        // payOrderData is null. Otherwise the order fields are copied with pay type 4.
        PayInfo payInfo = PayInfo.Builder.create().build();
        if (payOrderData != null) {
            payInfo = PayInfo.Builder.create()
                    .setPayType(4)
                    .setOrderId(payOrderData.getOrderId())
                    .setPrice(payOrderData.getPrice())
                    .setProductId(payOrderData.getProductId())
                    .setProductName(payOrderData.getProductName())
                    .setExtra(payOrderData.getExtra())
                    .setNotify_url(payOrderData.getNotify_url())
                    .build();
        }
        // Copied into an effectively final local because the lambda below captures it. payInfo
        // itself is reassigned above and so cannot be captured.
        final PayInfo finalPayInfo = payInfo;

        // 支付前未进行登录操作
        if (UserHelper.getInstance().getCurrentUserInfo() == null) {
            // 支付回调
            if (payListener != null) {
                // The not-logged-in failure uses code -1 and carries the order details built
                // above, unlike pay, which sends an empty PayInfo.
                payListener.onPayFailure(finalPayInfo, -1, "请先登录");
            }
            return;
        }

        LogUtils.d("小程序支付收银台");
        // 在主线程中跳转交互页面
        if (activity != null) {
            // Posting to the UI thread lets callers invoke this from any thread, and the query
            // parameters are built there too. A null activity makes the call end with no listener
            // callback at all.
            activity.runOnUiThread(() -> this.launchMiniProgram(activity, payOrderData, payListener, finalPayInfo));
        }
    }

    /**
     * 支付
     *
     * @param activity    页面上下文
     * @param payOrderData    支付作订单参数
     * @param payListener 支付监听
     */
    @Override
    public void pay(final Activity activity, final PayOrderData payOrderData, final PayListener payListener) {

        // 支付前未进行登录操作
        if (UserHelper.getInstance().getCurrentUserInfo() == null) {
            // 支付回调
            if (payListener != null) {
                // pay builds no PayInfo from the order, so the login failure is reported with an
                // empty one.
                payListener.onPayFailure(PayInfo.Builder.create().build(), -1, "请先登录");
            }
            return;
        }

        LogUtils.d("支付收银台");
        // 在主线程中跳转交互页面
        if (activity != null) {
            // The dialog is configured with this call's order and listener before show, all on the
            // UI thread. A null activity skips it with no callback.
            activity.runOnUiThread(() -> PayDialog.getInstance().payOrderData(payOrderData).setPayListener(payListener).show());
        }
    }

    /**
     * web支付
     *
     * @param activity    页面上下文
     * @param payOrderData    支付作订单参数
     * @param payListener 支付监听
     */
    @Override
    public void webPay(final Activity activity, final PayOrderData payOrderData, final PayListener payListener) {
        // Same PayInfo construction as miniProgramPay but with pay type 3. Here it is used only
        // for the login-failure callback, because the dialog receives payOrderData rather than
        // this PayInfo.
        PayInfo payInfo = PayInfo.Builder.create().build();
        if (payOrderData != null) {
            payInfo = PayInfo.Builder.create()
                    .setPayType(3)
                    .setOrderId(payOrderData.getOrderId())
                    .setPrice(payOrderData.getPrice())
                    .setProductId(payOrderData.getProductId())
                    .setProductName(payOrderData.getProductName())
                    .setExtra(payOrderData.getExtra())
                    .setNotify_url(payOrderData.getNotify_url())
                    .build();
        }

        // 支付前未进行登录操作
        if (UserHelper.getInstance().getCurrentUserInfo() == null) {
            // 支付回调
            if (payListener != null) {
                payListener.onPayFailure(payInfo, -1, "请先登录");
            }
            return;
        }

        LogUtils.d("网页支付收银台");
        // 在主线程中跳转交互页面
        if (activity != null) {
            // WebPayDialog takes the activity at getInstance, while PayDialog above does not.
            activity.runOnUiThread(() -> WebPayDialog.getInstance(activity).payOrderData(payOrderData).setPayListener(payListener).show());
        }

    }

    /**
     * 启动微信小程序
     */
    private void launchMiniProgram(Activity activity, PayOrderData payOrderData, PayListener payListener, PayInfo finalPayInfo) {
        // Opens the mini-program page with the encoded order query appended, on the UI thread
        // because miniProgramPay posts this call there. Only cancel and failure are forwarded to
        // payListener, so no payment result is reported from here on a successful open.
        AuthProxy.getInstance().openWXMiniProgram(activity, "gh_a91a86ab5b1d", String.format("pages/payment/main?%s", this.buildMiniProgramPayParams(activity, payOrderData)), new OpenMiniProgramListener() {
            /**
             * 取消打开微信小程序
             */
            @Override
            public void onCancel() {
                LogUtils.i("取消打开微信小程序");

                // 支付回调
                if (payListener != null) {
                    // Cancel is reported with the PayInfo built in miniProgramPay, so the caller
                    // sees the order it submitted.
                    payListener.onPayCancel(finalPayInfo);
                }
            }

            /**
             * 打开微信小程序失败
             *
             * @param errCode 错误码
             * @param errMsg  错误信息
             */
            @Override
            public void onFailure(int errCode, String errMsg) {
                LogUtils.e(String.format("打开微信小程序失败：code：%s | msg：%s", errCode, errMsg));

                // 支付回调
                if (payListener != null) {
                    // Forwards the launch error code and message unchanged as the payment failure.
                    payListener.onPayFailure(finalPayInfo, errCode, errMsg);
                }
            }

            /**
             * 打开微信小程序成功
             */
            @Override
            public void onSuccess(String s) {
                // Opening the mini program is not a completed payment, so no onPaySuccess is sent
                // here.
                LogUtils.d(String.format("打开微信小程序成功：%s", s));
            }
        });
    }
}

package com.synono.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.bean.PayInfo;
import com.synono.sdk.openapi.base.open.bean.PayOrderData;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.listener.LogoutListener;
import com.synono.sdk.openapi.base.open.listener.PayListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;

/**
 * The game: the host's part. It forwards its lifecycle to JYSDK, starts the SDK in onCreate and
 * has one button per call a game makes. Every SDK callback is printed and shown on screen.
 */
public class GameActivity extends Activity {

    private TextView mLog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        addButton(root, "login", "Login", v -> JYSDK.getInstance().login(this, new LoginListener() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                say("onLoginSuccess " + userInfo);
            }

            @Override
            public void onLoginFailure(int code, String msg) {
                say("onLoginFailure " + code + " " + msg);
            }

            @Override
            public void onLoginCancel() {
                say("onLoginCancel");
            }
        }));
        addButton(root, "logout", "Logout", v -> JYSDK.getInstance().logout(this, new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                say("onLogoutSuccess");
            }

            @Override
            public void onLogoutFailure(int code, String msg) {
                say("onLogoutFailure " + code + " " + msg);
            }
        }));
        addButton(root, "switch", "Switch account", v -> JYSDK.getInstance().switching());
        addButton(root, "pay", "Pay 6 yuan", v -> JYSDK.getInstance().pay(this, order(), new PayListener() {
            @Override
            public void onPaySuccess(PayInfo payInfo) {
                say("onPaySuccess " + payInfo);
            }

            @Override
            public void onPayFailure(PayInfo payInfo, int code, String msg) {
                say("onPayFailure " + code + " " + msg + " " + payInfo);
            }

            @Override
            public void onPayCancel(PayInfo payInfo) {
                say("onPayCancel " + payInfo);
            }

            @Override
            public void onPayViewDismiss(PayInfo payInfo) {
                say("onPayViewDismiss " + payInfo);
            }
        }));
        mLog = new TextView(this);
        root.addView(mLog);
        setContentView(root);

        JYSDK.getInstance().onCreate(this, savedInstanceState);
        JYSDK.getInstance().init(this, () -> say("onInitSuccess"));
    }

    private void addButton(LinearLayout root, String tag, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setTag(tag);
        button.setText(text);
        button.setOnClickListener(listener);
        root.addView(button);
    }

    private static PayOrderData order() {
        PayOrderData order = new PayOrderData();
        order.setOrderId("game-" + System.currentTimeMillis());
        order.setPrice(6);
        order.setProductId("gem_60");
        order.setProductName("60 gems");
        order.setExtra("example");
        order.setNotify_url("https://game.example/notify");
        return order;
    }

    void say(String line) {
        System.out.println("[game] " + line);
        mLog.append(line + "\n");
    }

    @Override
    protected void onStart() {
        super.onStart();
        JYSDK.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        JYSDK.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JYSDK.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JYSDK.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        JYSDK.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JYSDK.getInstance().onDestroy(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        JYSDK.getInstance().onWindowFocusChanged(this, hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JYSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JYSDK.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        JYSDK.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        JYSDK.getInstance().onSaveInstanceState(this, outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        JYSDK.getInstance().onRestoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        JYSDK.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onBackPressed() {
        JYSDK.getInstance().onBackPressed(this, handled -> {
            say("handleBackPressed " + handled);
            if (!handled) {
                finish();
            }
        });
    }
}

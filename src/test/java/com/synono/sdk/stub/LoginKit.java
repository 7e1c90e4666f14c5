/*
 * Test helper built fresh for each login test and ended with stop(): the constructor resets the
 * SDK's static state, applies config overrides, taps System.out for SMS codes and starts a
 * StubServer before it builds a resumed Activity and starts JYSDK. Tests then drive the windows by
 * resource id name through view, click, type and clickText, which poll through await, whose rounds
 * call idle() to run the main looper and pass focus to the top dialog. The game's callbacks write
 * lines into heard, which heard(String) waits on.
 */
package com.synono.sdk.stub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synono.sdk.core.account.api.CommonApiManager;
import com.synono.sdk.core.account.presenter.LoginPresenter;
import com.synono.sdk.core.account.view.FindPasswordDialog;
import com.synono.sdk.core.account.view.LoginByRecordsDialog;
import com.synono.sdk.core.account.view.LoginDialog;
import com.synono.sdk.core.account.view.LoginTransferDialog;
import com.synono.sdk.core.account.view.base.AcBaseDialog;
import com.synono.sdk.core.base.bridge.JYBridge;
import com.synono.sdk.core.base.call.ResultCallback;
import com.synono.sdk.core.base.helper.FloatViewHelper;
import com.synono.sdk.core.base.helper.SlideViewHelper;
import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.helper.SDKConfigHelper;
import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.http.BaseHttp;
import com.synono.sdk.openapi.base.open.http.network.HttpResultObserver;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.listener.LogoutListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.SPUtils;
import com.synono.sdk.openapi.base.open.view.custom.InputEditView;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login tests' shared part: a game Activity with the SDK started on the stand-in server,
 * singletons left clean, the game's login and logout callbacks heard, and the views of the shown
 * windows pressed and typed into by their id names. It sits beside the stand-in server to reach
 * its records.
 */
public class LoginKit {

    /**
     * Group 1 is the mobile, group 2 the code; find() lets the match start anywhere in the line,
     * so "SMS code for 100 to x: 42" stores 42 under 100.
     */
    private static final Pattern SMS = Pattern.compile("SMS code for (\\d+) .*: (\\d+)");
    public static final String AGREED = "jy_sdk_has_agreed_protocol_privacy";

    public final List<String> heard = new ArrayList<>();
    public final Activity game;
    private StubServer mServer;
    /**
     * Field initializers run before the constructor body, so this is the stream in place before
     * the wrapper is set; stop() restores it, and if an earlier kit was not stopped it is that
     * kit's wrapper.
     */
    private final PrintStream mOut = System.out;
    private final ConcurrentHashMap<String, String> mCodes = new ConcurrentHashMap<>();
    /**
     * Static like idle(), so it outlives each kit: the dialog that last got focus, which keeps
     * idle() from sending focus to the same dialog twice.
     */
    private static Dialog mFocused;

    /**
     * @param config "key=value" overrides of the config's "game" entry
     */
    public LoginKit(String... config) throws Exception {
        // Resets the SDK's singletons and static dialog instances so an earlier test's dialogs and
        // helpers do not carry over, before the SDK is started below.
        ResultCallback.resultCallback = new ResultCallback();
        JYBridge.bridge = new JYBridge();
        LoginDialog.mInstance = null;
        LoginTransferDialog.mInstance = null;
        LoginByRecordsDialog.mInstance = null;
        FindPasswordDialog.mInstance = null;
        AcBaseDialog.dialogMap.clear();
        LoginPresenter.mConfirmDialog = null;
        UserHelper.helper = null;
        SDKConfigHelper.helper = null;
        AppInfoHelper.helper = null;
        FloatViewHelper.getInstance().closeFloat(null);
        SlideViewHelper.getInstance().closeSlideMenu(false);
        // No real-name check after login unless a test asks for one.
        SDKConfigHelper.getInstance().sdkConfigMap.put("realname_submit_rule", "0");
        for (String pair : config) {
            // Applied after the realname rule so a pair can override it; each pair needs an "=",
            // "a=b=c" stores only "b" under "a", and a pair with no "=" throws
            // ArrayIndexOutOfBoundsException.
            SDKConfigHelper.getInstance().sdkConfigMap.put(pair.split("=")[0], pair.split("=")[1]);
        }
        // The stand-in server prints each SMS code it sends; the tests read it from there.
        System.setOut(new PrintStream(mOut, true) {
            @Override
            public void println(String line) {
                super.println(line);
                Matcher m = SMS.matcher(line);
                if (m.find()) {
                    mCodes.put(m.group(1), m.group(2));
                }
            }
        });
        // Done before init so BaseHttp.SERVER_SETTING already names the new server when the SDK
        // starts.
        startServer();
        // setup() takes the Activity through create, start and resume, so it has the window whose
        // decor view find() searches.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The player ticked the agreement box on an earlier launch (LoginTest's consent case clears it).
        SPUtils.getInstance(game).putBoolean(AGREED, true);
        JYSDK.getInstance().init(game, () -> {
        });
        JYSDK.getInstance().setSDKGlobalListener((code, userInfo, error) -> heard.add("global " + code));
    }

    /**
     * A new stand-in server, which knows none of the earlier accounts and tokens.
     */
    public void startServer() throws Exception {
        if (mServer != null) {
            mServer.stop();
        }
        mServer = StubServer.start();
        System.setProperty(BaseHttp.SERVER_SETTING, mServer.url());
    }

    /**
     * Stops the server, puts System.out back and clears two helpers; BaseHttp.SERVER_SETTING is
     * left naming the stopped server until the next startServer.
     */
    public void stop() {
        mServer.stop();
        System.setOut(mOut);
        SDKConfigHelper.helper = null;
        AppInfoHelper.helper = null;
    }

    /**
     * The game's login with a listener; the SDKGlobalListener hears the results without one.
     */
    public void login(boolean withListener) {
        JYSDK.getInstance().login(game, !withListener ? null : new LoginListener() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                heard.add("success " + userInfo.getUserId());
            }

            @Override
            public void onLoginFailure(int code, String msg) {
                heard.add("failure " + code);
            }

            @Override
            public void onLoginCancel() {
                heard.add("cancel");
            }
        });
    }

    public void logout() {
        JYSDK.getInstance().logout(game, new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                heard.add("logout");
            }

            @Override
            public void onLogoutFailure(int code, String msg) {
                heard.add("logout failure " + code);
            }
        });
        idle();
    }

    /**
     * Waits for the view with that id name to show in a window, and gives it.
     */
    public View view(String idName) {
        List<View> found = new ArrayList<>();
        // found is cleared each round because find() appends; its first entry comes from the
        // topmost window with that id.
        await(() -> {
            found.clear();
            find(idName, found);
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /**
     * All the shown views with that id name, the top window's first.
     */
    public List<View> views(String idName) {
        // Called only to wait until one such view is shown; the search is then run again to gather
        // all of them.
        view(idName);
        List<View> found = new ArrayList<>();
        find(idName, found);
        return found;
    }

    public boolean shows(String idName) {
        // Does not wait: one idle() and one search, so it answers false at once for a view not yet
        // shown, which suits checking that something is gone.
        idle();
        List<View> found = new ArrayList<>();
        find(idName, found);
        return !found.isEmpty();
    }

    public void click(String idName) {
        assertTrue(idName + " enabled", view(idName).isEnabled());
        view(idName).performClick();
        idle();
    }

    public void type(String idName, String text) {
        View view = view(idName);
        // InputEditView takes the text through setEditTextString; any other view must be a
        // TextView or the cast throws, and no idle() follows.
        if (view instanceof InputEditView) {
            ((InputEditView) view).setEditTextString(text);
        } else {
            ((TextView) view).setText(text);
        }
    }

    public String text(String idName) {
        View view = view(idName);
        return view instanceof InputEditView ? ((InputEditView) view).getEditTextString() : ((TextView) view).getText().toString();
    }

    /**
     * The SMS code the server sent last to that mobile.
     */
    public String code(String mobile) {
        // Removes the code once read, so a second call waits for a newly sent one; a code printed
        // before the call also counts.
        await(() -> mCodes.containsKey(mobile));
        return mCodes.remove(mobile);
    }

    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Waits for the game to hear that line.
     */
    public void heard(String line) {
        await(() -> heard.contains(line));
    }

    /**
     * Presses the view that shows the text of that string resource (the tabs have no ids).
     */
    public void clickText(String stringName) {
        String text = ResourcesUtils.getStringFromResources(game, stringName);
        List<View> found = new ArrayList<>();
        await(() -> {
            found.clear();
            // An empty id name matches every shown view; only TextViews whose text equals the
            // resource string exactly are kept.
            find("", found);
            found.removeIf(v -> !(v instanceof TextView) || !text.equals(((TextView) v).getText().toString()));
            return !found.isEmpty();
        });
        found.get(0).performClick();
        idle();
    }

    /**
     * Presses the text button at the right of an input row.
     */
    public void clickRight(String idName) {
        ((InputEditView) view(idName)).getRightTvView().performClick();
        idle();
    }

    /**
     * Logs in with an SMS code on the login dialog's code tab.
     */
    public void smsLogin(String mobile) {
        clickText("jy_sdk_login_by_phone_with_verification_code");
        type("jy_sdk_login_by_vercode_fragment_phoneInputEditView", mobile);
        clickRight("jy_sdk_login_by_vercode_fragment_verCodeInputEditView");
        type("jy_sdk_login_by_vercode_fragment_verCodeInputEditView", code(mobile));
        click("jy_sdk_login_by_vercode_fragment_loginBtn");
    }

    /**
     * The current player passes real-name auth with the ID number of a 10-year-old (answered 1069).
     */
    public void minor() {
        Map<String, String> params = new HashMap<>();
        params.put("name", "张三");
        // Six digits, then the year ten years back, then 01 for the month, 01 for the day and
        // 0011: 18 characters, so the holder turned ten on the first day of this year.
        params.put("id_number", "110101" + (Calendar.getInstance().get(Calendar.YEAR) - 10) + "01010011");
        List<Integer> answer = new ArrayList<>();
        CommonApiManager.getInstance().realNameAuth(params, new HttpResultObserver<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> data) {
                // 0 marks success, which the assert below rejects; a failure code is stored as it
                // comes, and onFinish is not needed.
                answer.add(0);
            }

            @Override
            public void onFailure(int code, Throwable e) {
                answer.add(code);
            }

            @Override
            public void onFinish() {
            }
        });
        await(() -> !answer.isEmpty());
        assertTrue("not a minor: " + answer, answer.get(0) == 1069);
    }

    /**
     * Registers a mobile account with that password through the mobile register tab.
     */
    public void register(String mobile, String password) {
        clickText("jy_sdk_login_phone_register");
        type("jy_sdk_register_fragment_phoneInputEditView", mobile);
        clickRight("jy_sdk_register_fragment_verCodeInputEditView");
        type("jy_sdk_register_fragment_verCodeInputEditView", code(mobile));
        type("jy_sdk_register_fragment_passwordInputEditView", password);
        click("jy_sdk_register_fragment_loginBtn");
    }

    /**
     * Runs the posted work, then gives the window focus to the top dialog when it changed, as
     * Android's window manager does (Robolectric does not).
     */
    public static void idle() {
        // Runs all work queued on the main looper before focus is handed out, so a dialog shown by
        // that work can get it.
        ShadowLooper.idleMainLooper();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // From the most recently shown dialog down, the first showing one with a visible decor
        // view is the top, and the loop stops there. If A had focus and B was shown over it and
        // dismissed, B is mFocused, so A gets focus again.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog top = dialogs.get(i);
            if (top.isShowing() && top.getWindow().getDecorView().getVisibility() == View.VISIBLE) {
                if (top != mFocused) {
                    mFocused = top;
                    top.getWindow().getDecorView().dispatchWindowFocusChanged(true);
                    ShadowLooper.idleMainLooper();
                }
                return;
            }
        }
    }

    public static void await(BooleanSupplier done) {
        // Up to 500 rounds of idle() and a 10 ms sleep, about 5 s plus idle time; the final assert
        // tries once more, so a condition met in the last round still passes.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private void find(String idName, List<View> found) {
        // An empty name gives View.NO_ID, which collect() takes as any view; a lookup answer of 0
        // fails the assert.
        int id = idName.isEmpty() ? View.NO_ID : ResourcesUtils.getViewID(game, idName);
        assertTrue("no id " + idName, id != 0);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Dialogs from the last shown to the first, then the Activity, so the top window's views
        // come first in found.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                collect(dialogs.get(i).getWindow().getDecorView(), id, found);
            }
        }
        collect(game.getWindow().getDecorView(), id, found);
    }

    private static void collect(View view, int id, List<View> found) {
        // isShown() needs the view and every ancestor visible and attached, so views in hidden
        // parts are skipped; the walk lists a parent before its children.
        if ((id == View.NO_ID || view.getId() == id) && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /**
     * WeChat as installed, as the OpenSDK checks it: signed with WeChat's certificate (read from
     * the OpenSDK, which holds it for this check) and telling its API level and pay entry.
     */
    public static void installWeChat(Context context) throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // The OpenSDK's own class file is read as bytes, and ISO-8859-1 maps each byte to one char
        // so hex text in it survives intact; the first matching run becomes the signature, and the
        // assert fails if there is none.
        try (InputStream sdk = WXAPIFactory.class.getResourceAsStream("WXApiImplComm.class")) {
            Matcher found = Pattern.compile("308202[0-9a-f]{600,}").matcher(new String(sdk.readAllBytes(), StandardCharsets.ISO_8859_1));
            assertTrue(found.find());
            weChat.signatures = new Signature[]{new Signature(found.group())};
        }
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.metaData = new Bundle();
        // The OpenSDK's own Build.SDK_INT is given as the installed app's level, so it matches the
        // library on the class path.
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", com.tencent.mm.opensdk.constants.Build.SDK_INT);
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntryActivity");
        shadowOf(context.getPackageManager()).installPackage(weChat);
    }
}

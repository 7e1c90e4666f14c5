/*
 * Robolectric tests of the account center, each driving a LoginKit: a game Activity and its
 * server, with helpers that type into views, click, wait, and read the lines the game hears. start
 * clears the dialog singletons and installs binding and real-name listeners that add lines to
 * kit.heard. Assertions can then compare plain strings such as "real-name failure 1070" beside the
 * kit's own "success <id>" lines. Each test logs in first, by SMS or quick register, then works
 * through the float view's slide menu or the dialogs that the server config brings up after login;
 * tearDown stops the kit.
 */
package com.synono.sdk.core.account;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.synono.sdk.core.account.view.BindingMobileDialog;
import com.synono.sdk.core.account.view.RealNameAuthDialog;
import com.synono.sdk.core.account.view.RealNameAuthFailureTipDialog;
import com.synono.sdk.core.base.helper.FloatViewHelper;
import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.listener.BindingListener;
import com.synono.sdk.openapi.base.open.listener.RealNameAuthListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.SPUtils;
import com.synono.sdk.openapi.base.open.utils.ShakeUtils;
import com.synono.sdk.openapi.base.open.view.custom.InputEditView;
import com.synono.sdk.stub.LoginKit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account center's jobs, each from JYSDK.login on the stand-in server: the float view and the
 * slide menu, real-name auth, mobile binding and change password in the menu, and the real-name
 * and binding dialogs after a login.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCenterTest {

    /**
     * An ID number the form and the server accept; a variant that differs only in its last
     * character is refused as a format error.
     */
    private static final String ADULT_ID = "110101199003071233";
    /**
     * Prefixes of the slide menu's view names; tests append the field, e.g. CENTER + "userIdTv".
     */
    private static final String CENTER = "jy_sdk_slide_menu_account_center_";
    private static final String SETTING = "jy_sdk_slide_menu_account_setting_";
    /**
     * Full view names of the real-name and bind-mobile inputs that the tests type into.
     */
    private static final String NAME = "jy_sdk_real_name_auth_nameInputEditView";
    private static final String ID_NUMBER = "jy_sdk_real_name_auth_idCardInputEditView";
    private static final String PHONE = "jy_sdk_binding_mobile_fragment_phoneInputEditView";
    private static final String CODE = "jy_sdk_binding_mobile_fragment_verCodeInputEditView";

    /**
     * Created in start; tearDown calls stop on it, so every test must call start first.
     */
    private LoginKit kit;

    @After
    public void tearDown() {
        kit.stop();
    }

    /**
     * The game with the SDK started; the game hears binding and real-name results too.
     */
    private void start(String... config) throws Exception {
        // These dialog instances are static; clearing them keeps a dialog left from an earlier
        // test from being reused.
        RealNameAuthDialog.mInstance = null;
        RealNameAuthFailureTipDialog.mInstance = null;
        BindingMobileDialog.mInstance = null;
        // Each name=value string is handed to the kit, e.g. "realname_submit_rule=1" in the
        // real-name tests.
        kit = new LoginKit(config);
        // The lines go into the same kit.heard list as the kit's login lines, e.g. "binding
        // failure 1013" or "binding success 13900000001".
        JYSDK.getInstance().setBindingListener(new BindingListener() {
            @Override
            public void onBindingSuccess(UserInfo userInfo) {
                kit.heard.add("binding success " + userInfo.getMobile());
            }

            @Override
            public void onBindingFailure(int code, String msg) {
                kit.heard.add("binding failure " + code);
            }

            @Override
            public void onBindingFinish(UserInfo userInfo) {
                kit.heard.add("binding finish");
            }
        });
        JYSDK.getInstance().setRealNameAuthListener(new RealNameAuthListener() {
            @Override
            public void onRealNameAuthSuccess() {
                kit.heard.add("real-name success");
            }

            @Override
            public void onRealNameAuthFailure(int code, String msg) {
                kit.heard.add("real-name failure " + code);
            }

            @Override
            public void onRealNameAuthFinish(UserInfo userInfo) {
                kit.heard.add("real-name finish");
            }
        });
    }

    private String userId() {
        return UserHelper.getInstance().getCurrentUserInfo().getUserId();
    }

    /**
     * Waits for the game to hear the current user's login success (and takes that line).
     */
    private void loggedIn() {
        // Waits for any "success " line, since the reply arrives on another thread.
        kit.await(() -> kit.heard.stream().anyMatch(line -> line.startsWith("success ")));
        // Removing the current user's line fails the test if the success was for a different id,
        // and leaves later contains checks free of it.
        assertTrue(kit.heard.remove("success " + userId()));
    }

    private String string(String name, Object... args) {
        // Formats a string resource from the game's resources with the given arguments; with no
        // arguments a resource without format specifiers comes back unchanged.
        return String.format(ResourcesUtils.getStringFromResources(kit.game, name), args);
    }

    private String clipboard() {
        // Text of the first item of the primary clip; throws if nothing was copied.
        return ((ClipboardManager) kit.game.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private void realName(String name, String idNumber) {
        // Fills both fields before pressing submit, so each call checks the pair of values it is
        // given.
        kit.type(NAME, name);
        kit.type(ID_NUMBER, idNumber);
        kit.click("jy_sdk_real_name_auth_nowBtn");
    }

    /**
     * Sends an SMS code to the mobile on the bind page and gives it.
     */
    private String sendBindingCode(String mobile) {
        kit.type(PHONE, mobile);
        // Pressing the code field's right-hand button asks the server to send the code to the
        // mobile typed above.
        kit.clickRight(CODE);
        // kit.code reads back the code that was sent to that mobile, so the caller can type it or
        // a wrong one.
        return kit.code(mobile);
    }

    @Test
    public void afterLoginTheFloatOpensTheAccountCenterWithTheUserAndItsActions() throws Exception {
        start();
        kit.login(true);
        kit.smsLogin("13800000001");
        loggedIn();

        // Opening the menu hides the float view, which the next line checks.
        kit.click("jy_sdk_float_view");
        assertFalse(kit.shows("jy_sdk_float_view"));
        assertEquals(userId(), kit.text(CENTER + "userIdTv"));
        assertEquals(string("jy_sdk_slide_menu_app_version", "1.0.0"), kit.text(CENTER + "app_versionTv"));
        // An SMS login leaves the mobile bound, so the center shows it and the entry offers to
        // change it instead of binding.
        assertEquals("13800000001", kit.text(SETTING + "has_binding_mobileTv"));
        assertEquals(string("jy_sdk_slide_menu_change_binding_mobile"), kit.text(SETTING + "binding_mobileTv"));
        assertEquals("800000001", kit.text(CENTER + "kefuQQ_qqTv"));

        kit.click(CENTER + "userIdCopyIv");
        assertEquals(userId(), clipboard());
        assertEquals(string("jy_sdk_copy_success"), kit.toast());
        // Customer service: without QQ an install prompt; with a QQ that can't open the chat, the
        // number is copied.
        kit.click(CENTER + "kefuQQLl");
        // Robolectric's package manager starts with no QQ installed, so the click only gives the
        // install prompt.
        assertEquals(string("jy_sdk_open_qq_fail_please_installed_qqclient"), kit.toast());
        // Adding a package under QQ's package name is enough for the SDK to see QQ as installed.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(kit.game.getPackageManager()).installPackage(qq);
        kit.click(CENTER + "kefuQQLl");
        assertEquals("800000001", clipboard());
        assertEquals(string("jy_sdk_qq_number_copy_success"), kit.toast());

        // The back key closes the menu and the float returns; logout from the menu ends both.
        List<Boolean> handled = new ArrayList<>();
        // handled::add records the value the SDK passes back for this back press.
        JYSDK.getInstance().onBackPressed(kit.game, handled::add);
        kit.idle();
        // "[true]" means the SDK consumed the back press by closing the menu, and it did so
        // exactly once.
        assertEquals("[true]", handled.toString());
        assertFalse(kit.shows(CENTER + "userIdTv"));
        kit.click("jy_sdk_float_view");
        kit.click(CENTER + "logoutBtn");
        // A logout from the menu reaches the game's global listener as code 3000.
        kit.heard("global 3000");
        assertFalse(kit.shows(CENTER + "userIdTv"));
        assertFalse(kit.shows("jy_sdk_float_view"));
        assertFalse(JYSDK.getInstance().isLogined());
    }

    @Test
    public void aShakeShowsTheGoneFloatAgain() throws Exception {
        start();
        kit.login(true);
        kit.smsLogin("13800000002");
        loggedIn();
        // Checks that the float view is there before it is closed, so the shake below really
        // brings it back.
        kit.view("jy_sdk_float_view");
        // Removes the float without logging out, which is the state a shake restores.
        FloatViewHelper.getInstance().closeFloat(kit.game);
        assertFalse(kit.shows("jy_sdk_float_view"));

        // The accelerometer's event, as the SensorManager hands it to the registered listener.
        SensorEvent shake = SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{0, 0, 30}).build();
        // The accelerometer event goes straight to ShakeUtils' listener; a z value of 30 counts as
        // a shake, as the assertion below shows.
        ShakeUtils.getInstance(kit.game).onSensorChanged(shake);
        assertTrue(kit.shows("jy_sdk_float_view"));
    }

    @Test
    public void realNameAuthInTheMenuChecksTheInputAndTheCenterThenShowsThePass() throws Exception {
        start();
        kit.login(true);
        kit.smsLogin("13800000003");
        loggedIn();
        kit.click("jy_sdk_float_view");
        kit.click(SETTING + "real_name_authLl");

        // A Latin-letter name fails the form's name check before anything is sent.
        realName("Tom", ADULT_ID);
        assertEquals(string("jy_sdk_real_name_auth_real_name_format_error"), kit.toast());
        // The ID differs from ADULT_ID only in its last character and fails the form's number
        // check.
        realName("张三", "110101199003071234");
        assertEquals(string("jy_sdk_real_name_auth_id_number_format_error"), kit.toast());
        // A one-character name passes the form, the server refuses it.
        realName("张", ADULT_ID);
        // Formatting the failure resource with an empty reason leaves its fixed prefix; the toast
        // starts with it and carries the server's reason after.
        kit.await(() -> kit.toast().startsWith(string("jy_sdk_real_name_auth_send_fail", "")));
        // A refused submission keeps the form open for another try.
        assertTrue(kit.shows(NAME));

        realName("张三", ADULT_ID);
        kit.await(() -> string("jy_sdk_real_name_auth_send_success").equals(kit.toast()));
        // After a pass the entry shows the passed label, can no longer be pressed, and loses its
        // red dot.
        assertEquals(string("jy_sdk_real_name_auth_pass"), kit.text(SETTING + "real_name_authTv"));
        assertFalse(kit.view(SETTING + "real_name_authLl").isEnabled());
        assertFalse(kit.shows(SETTING + "real_name_auth_redDotIv"));
        // The embedded page tells the game nothing.
        assertFalse(kit.heard.contains("real-name success"));
    }

    @Test
    public void afterLoginRuleOneAsksForRealNameClosablyAndARefusedUserGetsTheTipThatReopensIt() throws Exception {
        // Rule 1: the real-name form opens right after login and may be closed.
        start("realname_submit_rule=1");
        kit.login(true);
        kit.smsLogin("13800000004");
        // The form has appeared and the login success has not yet been told to the game.
        kit.view(NAME);
        assertFalse(kit.heard.contains("success " + userId()));

        realName("张", ADULT_ID);
        // The refused check reaches the game's real-name listener with code 1070 while the form
        // stays open.
        kit.heard("real-name failure 1070");
        // Closing the form, which rule 1 allows, lets the login finish: success, real-name finish
        // and the float view follow.
        kit.click("jy_sdk_top_bar_closeIv");
        loggedIn();
        assertTrue(kit.heard.contains("real-name finish"));
        assertTrue(kit.shows("jy_sdk_float_view"));

        // Logging in again: the server keeps the refused check, so the tip comes first.
        kit.logout();
        kit.login(true);
        // Logs in with the saved account offered on the records dialog.
        kit.click("jy_sdk_login_by_records_loginnowBtn");
        assertTrue(kit.text("jy_sdk_real_name_auth_failure_tip_msgTv").contains(string("jy_sdk_real_name_auth_not_approved")));
        // Confirming the refusal tip closes it and opens the real-name form again.
        kit.click("jy_sdk_real_name_auth_failure_tip_confirmBtn");
        assertFalse(kit.shows("jy_sdk_real_name_auth_failure_tip_msgTv"));
        kit.view(NAME);
    }

    @Test
    public void afterLoginRuleTwoHoldsTheLoginUntilTheRealNamePasses() throws Exception {
        start("realname_submit_rule=2");
        kit.login(true);
        kit.smsLogin("13800000005");
        kit.view(NAME);
        // Rule 2 shows no close button, and a back press leaves the form open.
        assertFalse(kit.shows("jy_sdk_top_bar_closeIv"));
        RealNameAuthDialog.mInstance.onBackPressed();
        assertTrue(kit.shows(NAME));

        // Only a passing check releases the held login: the success line arrives after it, with
        // the real-name success and the float view.
        realName("张三", ADULT_ID);
        loggedIn();
        assertFalse(kit.shows(NAME));
        assertTrue(kit.heard.contains("real-name success"));
        // The current user's real-name status is updated locally to 3 after the pass.
        assertEquals(3, UserHelper.getInstance().getCurrentUserInfo().getRealNameAuthStatus());
        assertTrue(kit.shows("jy_sdk_float_view"));
    }

    @Test
    public void aVisitorWithoutMobileIsAskedToBindAfterLoginAndAWrongCodeIsRefused() throws Exception {
        start();
        // Not the game's first launch on this device: visitors are asked to bind.
        SPUtils.getInstance(kit.game).putBoolean("jy_sdk_app_is_first_launch", false);
        kit.login(true);
        kit.click("jy_sdk_account_register_fragment_registerBtn");
        // Quick register leads straight to the bind page; the code goes to the new mobile, and the
        // login success is held back until binding is done.
        String code = sendBindingCode("13900000001");
        assertFalse(kit.heard.contains("success " + userId()));

        // Picks a four-digit code that surely differs from the sent one: "1111", or "2222" when
        // the real code is "1111".
        kit.type(CODE, code.equals("1111") ? "2222" : "1111");
        kit.click("jy_sdk_binding_mobile_fragment_bindingConfirmBtn");
        // The wrong code reaches the binding listener as failure 1013 and is toasted with the
        // server's message.
        kit.heard("binding failure 1013");
        assertEquals(string("jy_sdk_binding_fail", "验证码错误"), kit.toast());

        // The right code binds the mobile, and only then is the login success told to the game.
        kit.type(CODE, code);
        kit.click("jy_sdk_binding_mobile_fragment_bindingConfirmBtn");
        loggedIn();
        assertTrue(kit.heard.contains("binding success 13900000001"));
        assertFalse(kit.shows(PHONE));
        assertTrue(kit.shows("jy_sdk_float_view"));
    }

    @Test
    public void bindingInTheMenuShowsTheNewMobileInTheCenter() throws Exception {
        start();
        kit.login(true);
        // A quick-registered account has no mobile, which the menu checks below depend on.
        kit.click("jy_sdk_account_register_fragment_registerBtn");
        loggedIn();
        kit.click("jy_sdk_float_view");
        // Without a mobile the entry offers to bind, and change password is hidden because it
        // needs a mobile.
        assertEquals(string("jy_sdk_slide_menu_binding_mobile"), kit.text(SETTING + "binding_mobileTv"));
        assertFalse(kit.shows(SETTING + "change_passwordLl"));
        kit.click(SETTING + "binding_mobileLl");
        // Opened from the menu, the bind page has no cancel button.
        assertFalse(kit.shows("jy_sdk_binding_mobile_fragment_bindingCancelBtn"));

        // "139" is too short, so pressing send gives the format error and no code is sent.
        kit.type(PHONE, "139");
        kit.clickRight(CODE);
        assertEquals(string("jy_sdk_login_phone_number_format_error"), kit.toast());
        // sendBindingCode types the full mobile, sends and returns the code, which is then typed
        // and confirmed.
        kit.type(CODE, sendBindingCode("13900000002"));
        kit.click("jy_sdk_binding_mobile_fragment_bindingConfirmBtn");

        // The center now shows the bound mobile, offers to change it, shows change password, and
        // drops the red dot.
        assertEquals("13900000002", kit.text(SETTING + "has_binding_mobileTv"));
        assertEquals(string("jy_sdk_slide_menu_change_binding_mobile"), kit.text(SETTING + "binding_mobileTv"));
        assertTrue(kit.shows(SETTING + "change_passwordLl"));
        assertFalse(kit.shows(SETTING + "has_binding_mobile_redDotIv"));
    }

    @Test
    public void changePasswordFromTheMenuOnTheUsersOwnMobile() throws Exception {
        start();
        kit.login(true);
        kit.smsLogin("13800000006");
        loggedIn();
        kit.click("jy_sdk_float_view");
        kit.click(SETTING + "change_passwordLl");
        // The verify page is filled with the user's own mobile and locks the field, so only that
        // number can be verified.
        InputEditView phone = (InputEditView) kit.view("jy_sdk_verify_mobile_fragment_phoneInputEditView");
        assertEquals("13800000006", phone.getEditTextString());
        assertFalse(phone.getEditTextView().isEnabled());

        kit.clickRight("jy_sdk_verify_mobile_fragment_verCodeInputEditView");
        String code = kit.code("13800000006");
        // A code that differs from the sent one ("2222" if the real code is "1111"), to get the
        // refusal first.
        kit.type("jy_sdk_verify_mobile_fragment_verCodeInputEditView", code.equals("1111") ? "2222" : "1111");
        kit.click("jy_sdk_verify_mobile_fragment_verifyBtn");
        // The refusal comes from the server, so the test waits for the toast with its wrong-code
        // message.
        kit.await(() -> kit.toast().contains("验证码错误"));
        kit.type("jy_sdk_verify_mobile_fragment_verCodeInputEditView", code);
        kit.click("jy_sdk_verify_mobile_fragment_verifyBtn");
        kit.type("jy_sdk_reset_password_fragment_passwordInputEditView", "new123");
        kit.type("jy_sdk_reset_password_fragment_passwordConfirmInputEditView", "new124");
        // Two different passwords are refused locally before anything is sent.
        kit.click("jy_sdk_reset_password_fragment_nowBtn");
        assertEquals(string("jy_sdk_reset_password_confirm_error"), kit.toast());
        kit.type("jy_sdk_reset_password_fragment_passwordConfirmInputEditView", "new123");
        kit.click("jy_sdk_reset_password_fragment_nowBtn");
        // A successful reset returns to the account center.
        kit.view(CENTER + "userIdTv");

        // The new password logs in.
        kit.click(CENTER + "logoutBtn");
        kit.login(true);
        // Switches the login dialog from the records view to the tab list, where password login is
        // chosen.
        kit.click("jy_sdk_login_nav_view_exchangeTv");
        kit.clickText("jy_sdk_login_by_phone_with_password");
        kit.type("jy_sdk_login_fragment_accountInputEditView", "13800000006");
        kit.type("jy_sdk_login_fragment_passwordInputEditView", "new123");
        kit.click("jy_sdk_login_fragment_loginBtn");
        loggedIn();
    }
}

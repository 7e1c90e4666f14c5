/*
 * Robolectric tests of the login flows, each building a LoginKit, a game Activity with its server,
 * optionally given name=value config. They assert on the views shown, toasts, and the lines the
 * game's listeners add to kit.heard, such as "success <id>", "failure 1004", "global 2000" or
 * "logout". Helpers read the current user and the saved accounts; they wait on UserDBHelper's
 * callback, which runs asynchronously. They also run the logout-then-login cycle that brings up
 * the saved-accounts dialog. Tests cover quick register and its account picture, saved-account
 * auto-login, switching and deletion, mobile registration with password checks and the image code,
 * SMS login, password reset, consent, under-age refusal, and cancelled or refused token logins.
 */
package com.synono.sdk.core.account;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.synono.sdk.core.account.view.LoginByRecordsDialog;
import com.synono.sdk.core.base.helper.FloatViewHelper;
import com.synono.sdk.core.base.view.custom.VerificationCodeView;
import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.helper.UserDBHelper;
import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.http.BaseHttp;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.SPUtils;
import com.synono.sdk.openapi.base.open.view.custom.InputEditView;
import com.synono.sdk.stub.LoginKit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login jobs, each from JYSDK.login / logout / switching on the stand-in server, pressing the
 * real views.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Each test creates its own kit first; tearDown stops it.
     */
    private LoginKit kit;

    @After
    public void tearDown() {
        kit.stop();
    }

    private String string(String name) {
        return ResourcesUtils.getStringFromResources(kit.game, name);
    }

    private String currentUserId() {
        UserInfo user = UserHelper.getInstance().getCurrentUserInfo();
        // Null when no one is logged in, e.g. right after logout.
        return user == null ? null : user.getUserId();
    }

    private List<String> savedUserIds() {
        // The callback may run on another thread; the reference stays null until it runs, which
        // the wait below relies on.
        AtomicReference<List<String>> ids = new AtomicReference<>();
        UserDBHelper.getUserInfoList(new UserDBHelper.GetUserInfoListListener() {
            @Override
            public void onSuccess(List<UserInfo> infoList) {
                List<String> list = new ArrayList<>();
                for (UserInfo info : infoList) {
                    list.add(info.getUserId());
                }
                ids.set(list);
            }

            @Override
            public void onFailure(Throwable e) {
                ids.set(Collections.emptyList());
            }
        });
        // Polls until the callback has run; onFailure setting an empty list ends the wait too.
        kit.await(() -> ids.get() != null);
        return ids.get();
    }

    /**
     * Logs out, then logs in again, which offers the saved accounts.
     */
    private void logoutAndLogin() {
        kit.logout();
        kit.heard("logout");
        kit.login(true);
        // Waiting for the records view proves the saved accounts are offered before the caller
        // goes on.
        kit.view("jy_sdk_login_by_records_phone");
    }

    @Test
    public void quickRegisterLogsInWithTheTempIdSavesTheAccountAndItsPictureThenLogoutAndSwitch() throws Exception {
        kit = new LoginKit();
        // Granting storage before login lets the account picture be saved without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        kit.login(true);

        // No saved account: the login dialog opens on quick register, filled with the server's temp id.
        String userId = kit.text("jy_sdk_account_register_fragment_userIdInputEditView");
        // The server's temp id is eight digits and the generated password six lowercase letters or
        // digits.
        assertTrue(userId.matches("\\d{8}"));
        assertTrue(kit.text("jy_sdk_account_register_fragment_passwordInputEditView").matches("[0-9a-z]{6}"));
        ((InputEditView) kit.view("jy_sdk_account_register_fragment_userIdInputEditView")).getEditTextView().performLongClick();
        // The long press on the id field put the id on the clipboard.
        ClipboardManager clipboard = (ClipboardManager) kit.game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(userId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        kit.click("jy_sdk_account_register_fragment_registerBtn");

        kit.heard("success " + userId);
        // The success resource ends with the saved path after its full-width colon, so only the
        // part before the colon is compared.
        assertTrue(kit.toast().startsWith(string("jy_sdk_save_account_picture_to_camera_success").split("：")[0]));
        // One insert into the media store is the saved account picture.
        assertEquals(1, shadowOf(kit.game.getContentResolver()).getInsertStatements().size());
        assertEquals(userId, currentUserId());
        assertEquals(Collections.singletonList(userId), savedUserIds());
        assertTrue(JYSDK.getInstance().isLogined());
        assertTrue(kit.shows("jy_sdk_float_view"));

        kit.logout();
        kit.heard("logout");
        assertFalse(JYSDK.getInstance().isLogined());
        assertNull(currentUserId());
        // Logout also tears the float view down, not just hides it.
        assertTrue(FloatViewHelper.getInstance().isDestroyed());

        JYSDK.getInstance().switching();
        // switching opens the saved-accounts dialog with this account selected.
        assertEquals(userId, kit.text("jy_sdk_xspinner_view_contentTv"));
    }

    /**
     * Presses "save" in the account picture dialog and its confirm, then answers the permission
     * request as the device's dialog does, which the game forwards.
     */
    private void saveThePictureAnswering(int answer) {
        kit.click("jy_sdk_save_account_picture_saveToCameraBtn");
        kit.click("jy_sdk_confirm_dialog_confirmBtn");
        // The last permission request the SDK made through the game Activity; its request code and
        // names are passed back unchanged.
        ShadowActivity.PermissionsRequest asked = shadowOf(kit.game).getLastRequestedPermission();
        // One answer per requested permission, the same for both; the array has two entries,
        // matching the two storage permissions.
        JYSDK.getInstance().onRequestPermissionsResult(kit.game, asked.requestCode, asked.requestedPermissions, new int[]{answer, answer});
        kit.idle();
    }

    @Test
    public void withoutTheStoragePermissionQuickRegisterShowsTheAccountAndSavesItsPictureOnceAllowed() throws Exception {
        kit = new LoginKit();
        kit.login(true);
        String password = kit.text("jy_sdk_account_register_fragment_passwordInputEditView");
        kit.click("jy_sdk_account_register_fragment_registerBtn");
        // The picture dialog shows the generated password read before registering.
        assertEquals(String.format(string("jy_sdk_password"), password), kit.text("jy_sdk_save_account_picture_passwordTv"));
        saveThePictureAnswering(PackageManager.PERMISSION_DENIED);
        // A denial gives the failure toast with the permission reason, and the picture dialog
        // closes.
        assertEquals(String.format(string("jy_sdk_save_account_picture_to_camera_failure"), "获取存储权限失败"), kit.toast());
        assertFalse(kit.shows("jy_sdk_save_account_picture_saveToCameraBtn"));

        // Another new player allows it: the picture of the new account is saved.
        logoutAndLogin();
        kit.click("jy_sdk_login_nav_view_exchangeTv");
        kit.clickText("jy_sdk_login_quickly_register");
        String userId = kit.text("jy_sdk_account_register_fragment_userIdInputEditView");
        kit.click("jy_sdk_account_register_fragment_registerBtn");
        saveThePictureAnswering(PackageManager.PERMISSION_GRANTED);
        // Formatting the success resource with an empty path gives its prefix; cutting that off
        // the toast leaves the saved file's path.
        File picture = new File(kit.toast().substring(String.format(string("jy_sdk_save_account_picture_to_camera_success"), "").length()));
        // The saved file is named after the new account's id plus "-" and is not empty.
        assertTrue(picture.getName().startsWith(userId + "-") && picture.length() > 0);
        assertFalse(kit.shows("jy_sdk_save_account_picture_saveToCameraBtn"));
    }

    @Test
    public void aPictureTheAlbumCannotTakeIsToldAsNotSaved() throws Exception {
        kit = new LoginKit();
        kit.login(true);
        kit.click("jy_sdk_account_register_fragment_registerBtn");
        // The permission is granted while the picture shows; then the album's disk is full.
        LoginKit.await(() -> kit.shows("jy_sdk_save_account_picture_saveToCameraBtn"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Every write to the stream registered for this images uri throws, so writing the picture
        // fails after the row is inserted.
        shadowOf(kit.game.getContentResolver()).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        });
        kit.click("jy_sdk_save_account_picture_saveToCameraBtn");
        // The row was inserted before the write failed, so the failure comes from writing the
        // picture, not from the insert.
        assertEquals(1, shadowOf(kit.game.getContentResolver()).getInsertStatements().size());
        assertEquals(String.format(string("jy_sdk_save_account_picture_to_camera_failure"), "存储图片失败"), kit.toast());
    }

    @Test
    public void savedAccountsAutoLoginAfterThreeSecondsOrSwitchAndArePickedAndDeleted() throws Exception {
        kit = new LoginKit();
        kit.login(true);
        kit.smsLogin("13800000001");
        // Waits for the first login to finish before reading its id.
        kit.await(() -> kit.heard.contains("success " + currentUserId()));
        String first = currentUserId();

        // The transfer toast offers the last account; "switch" before 3 s opens the saved accounts.
        kit.login(true);
        // The transfer toast names the last account; pressing switch cancels its automatic login.
        assertTrue(kit.text("jy_sdk_login_transfer_welcomeTv").contains(first));
        kit.click("jy_sdk_login_transfer_switchingBtn");
        kit.click("jy_sdk_login_nav_view_exchangeTv");
        kit.smsLogin("13800000002");
        // Waits until the current user is a different account, the second one.
        kit.await(() -> currentUserId() != null && !first.equals(currentUserId()));
        String second = currentUserId();
        kit.heard("success " + second);

        // Left alone, the transfer toast logs in with the last account.
        kit.heard.clear();
        kit.login(true);
        assertTrue(kit.text("jy_sdk_login_transfer_welcomeTv").contains(second));
        kit.heard("success " + second);

        // After a logout: pick the older account, delete the newer one above it, log in.
        logoutAndLogin();
        kit.heard.clear();
        // Opens the saved-accounts dropdown.
        kit.click("jy_sdk_xspinner_view_headRl");
        ((View) kit.views("jy_sdk_xspinner_item_contentTv").get(1).getParent()).performClick();
        assertEquals(first, kit.text("jy_sdk_xspinner_view_contentTv"));
        kit.click("jy_sdk_xspinner_view_headRl");
        // Items are listed newest first: index 1 above picked the first account, and the delete
        // icon at index 0 removes the second.
        kit.views("jy_sdk_xspinner_item_deleteIv").get(0).performClick();
        // The deletion is written asynchronously, so the test polls until only the first account
        // is saved.
        kit.await(() -> savedUserIds().equals(Collections.singletonList(first)));
        assertEquals(first, kit.text("jy_sdk_xspinner_view_contentTv"));
        kit.click("jy_sdk_login_by_records_loginnowBtn");
        kit.heard("success " + first);
    }

    @Test
    public void mobileRegisterThenPasswordLoginWithItsChecksAndTheImageCodeAfterFiveTries() throws Exception {
        kit = new LoginKit("open_visitor_login=0");
        kit.login(true);
        // Without quick register, the third tab registers a mobile.
        kit.register("13900000001", "abc123");
        kit.await(() -> UserHelper.getInstance().getCurrentUserInfo() != null);
        kit.heard("success " + currentUserId());
        assertEquals(string("jy_sdk_register_success_tip"), kit.toast());
        logoutAndLogin();
        kit.click("jy_sdk_login_nav_view_exchangeTv");

        // The checks run in order: empty account, then empty password, then a five-character
        // password refused as a format error.
        kit.click("jy_sdk_login_fragment_loginBtn");
        assertEquals(string("jy_sdk_login_account_empty"), kit.toast());
        kit.type("jy_sdk_login_fragment_accountInputEditView", "13900000001");
        kit.click("jy_sdk_login_fragment_loginBtn");
        assertEquals(string("jy_sdk_login_password_empty"), kit.toast());
        kit.type("jy_sdk_login_fragment_passwordInputEditView", "abc12");
        kit.click("jy_sdk_login_fragment_loginBtn");
        assertEquals(string("jy_sdk_login_password_format_error"), kit.toast());

        kit.type("jy_sdk_login_fragment_passwordInputEditView", "wrong1");
        // Six wrong-password tries, each waiting for its own "failure 1004" line before the next
        // press.
        for (int i = 1; i <= 6; i++) {
            kit.click("jy_sdk_login_fragment_loginBtn");
            // A copy of i the lambda can capture, since lambdas take only effectively final
            // locals.
            int tries = i;
            kit.await(() -> kit.heard.stream().filter("failure 1004"::equals).count() == tries);
            assertEquals("账号或密码错误", kit.toast());
        }
        // Six refusals still show no image code; the next press brings it up.
        assertFalse(kit.shows("jy_sdk_imgcode_verify_Ll"));
        kit.click("jy_sdk_login_fragment_loginBtn");
        assertTrue(kit.shows("jy_sdk_imgcode_verify_Ll"));
        kit.type("jy_sdk_login_fragment_passwordInputEditView", "abc123");
        // A wrong image code is refused locally with its own toast.
        kit.type("jy_sdk_imgcode_verify_codeEt", "????");
        kit.click("jy_sdk_login_fragment_loginBtn");
        assertEquals(string("jy_sdk_imgcode_verify_error"), kit.toast());
        // Reads the code the VerificationCodeView drew and types it, so the right password now
        // logs in.
        kit.type("jy_sdk_imgcode_verify_codeEt", ((VerificationCodeView) kit.view("jy_sdk_imgcode_verify_imgcodeView")).getVerificationCode());
        kit.click("jy_sdk_login_fragment_loginBtn");
        kit.await(() -> currentUserId() != null);
        kit.heard("success " + currentUserId());
    }

    @Test
    public void smsLoginCountsDownRefusesAWrongCodeAndTellsTheGlobalListener() throws Exception {
        kit = new LoginKit();
        kit.login(false);
        kit.clickText("jy_sdk_login_by_phone_with_verification_code");
        kit.click("jy_sdk_login_by_vercode_fragment_loginBtn");
        assertEquals(string("jy_sdk_login_phone_number_empty"), kit.toast());
        // Ten digits is one short, so pressing send gives the format error.
        kit.type("jy_sdk_login_by_vercode_fragment_phoneInputEditView", "1380000000");
        kit.clickRight("jy_sdk_login_by_vercode_fragment_verCodeInputEditView");
        assertEquals(string("jy_sdk_login_phone_number_format_error"), kit.toast());

        kit.type("jy_sdk_login_by_vercode_fragment_phoneInputEditView", "13700000001");
        kit.clickRight("jy_sdk_login_by_vercode_fragment_verCodeInputEditView");
        InputEditView code = (InputEditView) kit.view("jy_sdk_login_by_vercode_fragment_verCodeInputEditView");
        // The send button turns into a countdown from 60, and waiting for 59 shows that it ticks.
        assertEquals(String.format(string("jy_sdk_has_send_verification_code"), 60), code.getRightTvView().getText().toString());
        kit.await(() -> String.format(string("jy_sdk_has_send_verification_code"), 59).equals(code.getRightTvView().getText().toString()));
        String sent = kit.code("13700000001");

        kit.click("jy_sdk_login_by_vercode_fragment_loginBtn");
        assertEquals(string("jy_sdk_login_verification_code_empty"), kit.toast());
        // Adds one and wraps at four digits, so the typed code always differs from the sent one:
        // "0420" becomes "0421", "9999" becomes "0000".
        kit.type("jy_sdk_login_by_vercode_fragment_verCodeInputEditView", String.format("%04d", (Integer.parseInt(sent) + 1) % 10000));
        kit.click("jy_sdk_login_by_vercode_fragment_loginBtn");
        // The global listener hears 2001 for the refused code and 2000 for the successful login.
        kit.heard("global 2001");
        assertEquals("验证码错误", kit.toast());
        kit.type("jy_sdk_login_by_vercode_fragment_verCodeInputEditView", sent);
        kit.click("jy_sdk_login_by_vercode_fragment_loginBtn");
        kit.heard("global 2000");
        assertEquals("13700000001", UserHelper.getInstance().getCurrentUserInfo().getMobile());
    }

    @Test
    public void forgotPasswordVerifiesTheMobileSetsANewPasswordAndGoesBackToLogin() throws Exception {
        kit = new LoginKit();
        kit.login(true);
        kit.smsLogin("13600000001");
        kit.await(() -> UserHelper.getInstance().getCurrentUserInfo() != null);
        String userId = currentUserId();
        logoutAndLogin();
        kit.click("jy_sdk_login_nav_view_exchangeTv");

        kit.type("jy_sdk_login_fragment_accountInputEditView", "13600000001");
        // The password field's right-hand button opens forgot password with the mobile carried
        // over.
        kit.clickRight("jy_sdk_login_fragment_passwordInputEditView");
        assertEquals("13600000001", kit.text("jy_sdk_verify_mobile_fragment_phoneInputEditView"));
        kit.clickRight("jy_sdk_verify_mobile_fragment_verCodeInputEditView");
        kit.type("jy_sdk_verify_mobile_fragment_verCodeInputEditView", kit.code("13600000001"));
        kit.click("jy_sdk_verify_mobile_fragment_verifyBtn");

        // The reset page names the verified mobile.
        assertEquals(String.format(string("jy_sdk_reset_password_tip"), "13600000001"), kit.text("jy_sdk_reset_password_fragment_tipTv"));
        kit.type("jy_sdk_reset_password_fragment_passwordInputEditView", "new123");
        kit.type("jy_sdk_reset_password_fragment_passwordConfirmInputEditView", "new124");
        kit.click("jy_sdk_reset_password_fragment_nowBtn");
        assertEquals(string("jy_sdk_reset_password_confirm_error"), kit.toast());
        kit.type("jy_sdk_reset_password_fragment_passwordConfirmInputEditView", "new123");
        kit.click("jy_sdk_reset_password_fragment_nowBtn");
        // A successful reset toasts and returns to the password login page.
        kit.await(() -> string("jy_sdk_reset_password_success_tip").equals(kit.toast()));

        // The new password logs in the same account as before.
        kit.type("jy_sdk_login_fragment_accountInputEditView", "13600000001");
        kit.type("jy_sdk_login_fragment_passwordInputEditView", "new123");
        kit.click("jy_sdk_login_fragment_loginBtn");
        kit.heard("success " + userId);
    }

    @Test
    public void loginWaitsForConsentAndTheAgreementAndPrivacyPagesOpen() throws Exception {
        kit = new LoginKit();
        // A first launch: nothing is agreed for the player, though the dialog gains focus.
        kit.game.getSharedPreferences(SPUtils.SP_NAME, Context.MODE_PRIVATE).edit().remove(LoginKit.AGREED).commit();
        kit.login(true);
        String userId = kit.text("jy_sdk_account_register_fragment_userIdInputEditView");
        // With the agreed flag gone, the consent box starts unchecked.
        CheckBox consent = (CheckBox) kit.view("jy_sdk_protocol_privacyCb");
        assertFalse(consent.isChecked());

        kit.click("jy_sdk_account_register_fragment_registerBtn");
        // Cancelling the consent prompt refuses the register with a toast and leaves the box
        // unchecked.
        kit.click("jy_sdk_confirm_dialog_cancelBtn");
        assertEquals(string("jy_sdk_please_read_and_agree_the_protocol_and_privacy"), kit.toast());
        assertFalse(consent.isChecked());
        kit.click("jy_sdk_account_register_fragment_registerBtn");
        kit.click("jy_sdk_confirm_dialog_confirmBtn");
        // Confirming only ticks the box; no login has been heard yet.
        assertTrue(consent.isChecked());
        assertTrue(kit.heard.isEmpty());
        // The third press, with consent given, registers and logs in.
        kit.click("jy_sdk_account_register_fragment_registerBtn");
        kit.heard("success " + userId);

        JYSDK.getInstance().switching();
        // The consent is remembered for the next dialog.
        assertTrue(((CheckBox) kit.view("jy_sdk_protocol_privacyCb")).isChecked());
        // The agreement and privacy texts each open their page in the web view dialog.
        kit.click("jy_sdk_protocolTv");
        assertEquals("https://sdk.vendor.example/agreement.html", shadowOf((WebView) kit.view("jy_sdk_web_view_dialog_webView")).getLastLoadedUrl());
        kit.click("jy_sdk_top_bar_closeIv");
        kit.click("jy_sdk_privacyTv");
        assertEquals("https://sdk.vendor.example/privacy.html", shadowOf((WebView) kit.view("jy_sdk_web_view_dialog_webView")).getLastLoadedUrl());
    }

    @Test
    public void anUnderAgePlayerIsToldAndLoggedOut() throws Exception {
        kit = new LoginKit();
        kit.login(true);
        kit.smsLogin("13500000001");
        kit.await(() -> UserHelper.getInstance().getCurrentUserInfo() != null);
        // From here the server treats the account as under age, as the 1069 failure and the
        // message below show.
        kit.minor();
        logoutAndLogin();
        kit.heard.clear();

        kit.click("jy_sdk_login_by_records_loginnowBtn");
        // The saved-account login is refused with 1069 and a dialog says why.
        kit.heard("failure 1069");
        assertTrue(kit.text("jy_sdk_confirm_dialog_msgTv").contains("未成年"));
        // The records dialog is gone, and confirming the message logs the player out.
        assertFalse(kit.shows("jy_sdk_login_by_records_loginnowBtn"));
        kit.click("jy_sdk_confirm_dialog_confirmBtn");
        kit.heard("logout");
    }

    @Test
    public void aSavedLoginCanBeCancelledAndAnAccountWhoseTokenTheServerRefusesIsDropped() throws Exception {
        kit = new LoginKit();
        kit.login(true);
        kit.smsLogin("13300000001");
        kit.await(() -> UserHelper.getInstance().getCurrentUserInfo() != null);
        logoutAndLogin();
        kit.heard.clear();

        // A free loopback port whose socket is never read, so requests connect but get no reply
        // and the login stays pending.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            // The system property points the SDK's HTTP requests at the silent server.
            System.setProperty(BaseHttp.SERVER_SETTING, "http://127.0.0.1:" + silent.getLocalPort());
            kit.click("jy_sdk_login_by_records_loginnowBtn");
            // A back press on the pending records login cancels it; the game hears "cancel" and a
            // tip is toasted.
            LoginByRecordsDialog.getInstance().onBackPressed();
            kit.heard("cancel");
            assertEquals(string("jy_sdk_login_cancel_tip"), kit.toast());
        }

        // A new server knows no tokens: the saved account is refused and dropped.
        kit.startServer();
        // The same saved account's token is refused with 1003 and the expired-login toast.
        kit.click("jy_sdk_login_by_records_loginnowBtn");
        kit.heard("failure 1003");
        assertEquals("登录已失效，请重新登录", kit.toast());
        // The login dialog falls back to its main page with the tab indicator.
        kit.view("jy_sdk_login_main_fragment_indicator");
        // The refused account is removed from the saved accounts asynchronously, so the test polls
        // until none remain.
        kit.await(() -> savedUserIds().isEmpty());
    }
}

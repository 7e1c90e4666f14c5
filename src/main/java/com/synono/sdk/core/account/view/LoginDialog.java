/*
 * Shows the main login window and backs it with a LoginPresenter whose results come back through
 * the LoginContract.View callbacks. getInstance builds one shared instance lazily on the current
 * activity, and dismiss drops it, so the next call builds a fresh dialog. Each time the window
 * gains focus, an InnerGetUserInfoListListener reloads the stored users into list and decides
 * which navigation rows show. saveAccountPictureToCamera fills two text views, renders
 * contentLayout to a bitmap and writes it to the DCIM Camera folder through the media store.
 */
package com.synono.sdk.core.account.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.synono.sdk.core.account.api.LoginApiManager;
import com.synono.sdk.core.account.config.LoginResponseCode;
import com.synono.sdk.core.account.contract.LoginContract;
import com.synono.sdk.core.account.fragment.main.LoginMainFragment;
import com.synono.sdk.core.account.presenter.LoginPresenter;
import com.synono.sdk.core.account.view.base.AcBaseDialog;
import com.synono.sdk.core.base.call.ResultCallback;
import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.helper.UserDBHelper;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.TimeUtils;
import com.synono.sdk.openapi.base.open.utils.ToastUtils;
import com.synono.sdk.openapi.base.open.view.dialog.BaseDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录对话框
 */
public class LoginDialog extends AcBaseDialog<LoginPresenter> implements LoginContract.View {

    /**
     * Stored users for the records dialog. It is emptied when an InnerGetUserInfoListListener is
     * built and refilled by its onSuccess, then handed to LoginByRecordsDialog when the records
     * link is tapped.
     */
    public List<UserInfo> list = new ArrayList<>();
    /**
     * Shared instance made by getInstance and set back to null in dismiss; volatile so the
     * double-checked lock in getInstance sees a fully built dialog.
     */
    public static volatile LoginDialog mInstance;
    public final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Absolute path of the Camera folder under DCIM on external storage; both save methods put
     * pictures here, or in a subfolder of it when fileDir is not empty.
     */
    public final String CAMERA_PATH = SDCARD_PATH + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera";
    /**
     * Picture name built by setAccount and read by saveAccountPictureToCamera; it keeps its last
     * value when setAccount returns early on an empty account.
     */
    public String pictureFileName = "";
    public FragmentManager fragmentManager;
    public LoginMainFragment mainFragment;
    /**
     * Layout rendered into the saved picture; looked up in initViewById, then measured and drawn
     * by saveAccountPictureToCamera.
     */
    public View contentLayout;

    public LoginDialog(Context context) {
        super(context);
    }

    public LoginDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Locks only when no instance exists and checks again inside the lock, so two threads racing
     * here still build one dialog. The dialog is built on whatever activity
     * BaseDialog.getContextActivity returns at that moment.
     */
    public static LoginDialog getInstance() {
        if (mInstance == null) {
            synchronized (LoginDialog.class) {
                if (mInstance == null) {
                    mInstance = new LoginDialog(BaseDialog.getContextActivity());
                }
            }
        }
        return mInstance;
    }

    @Override
    public void initPresenter() {
        mPresenter = new LoginPresenter(LoginApiManager.getInstance());
    }

    @Override
    public void initViewLayout() {
        setContentView(ResourcesUtils.getLayoutId(BaseDialog.getBaseContext(), "jy_sdk_login_layout"));
        showProtocolAndPrivacy(true);
    }

    @Override
    public void initViewById() {
        // The main fragment is looked up by view id in the activity's FragmentManager and kept
        // only when it is a LoginMainFragment; otherwise switchFragment and removeMainFragment do
        // nothing.
        fragmentManager = BaseDialog.getContextActivity().getFragmentManager();
        if (fragmentManager != null) {
            Fragment mainFragment = fragmentManager.findFragmentById(ResourcesUtils.getViewID(BaseDialog.getBaseContext(), "jy_sdk_login_main_fragment"));
            if (mainFragment != null && mainFragment instanceof LoginMainFragment) {
                this.mainFragment = (LoginMainFragment)mainFragment;
            }
        }

        // setFlags on the next line replaces all paint flags with the underline flag alone, which
        // is why anti-aliasing is switched back on after it.
        setText("jy_sdk_login_nav_view_exchangeTv", ResourcesUtils.getStringFromResources(BaseDialog.getBaseContext(), "jy_sdk_login_records_account"));
        ((TextView)bindingView("jy_sdk_login_nav_view_exchangeTv")).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView)bindingView("jy_sdk_login_nav_view_exchangeTv")).getPaint().setAntiAlias(true);
        contentLayout = findViewById(ResourcesUtils.getViewID(BaseDialog.getBaseContext(), "jy_sdk_login_save_account_picture_contentLl"));
    }

    @Override
    public void adapterViewToScreen(Activity activity) {
        
    }

    @Override
    public void initListener() {
        bindingViewListener("jy_sdk_login_nav_view_exchangeTv", view -> { showLoginByRecords(view); });
    }

    /**
     * 切换到历史账号登录
     *
     * @param view 触发的控件
     */
    private void showLoginByRecords(View view) {
        // Hides rather than dismisses, so mInstance and the main fragment stay in place and a
        // later getInstance returns this same dialog.
        hide();
        LoginByRecordsDialog.getInstance().setDatas(list).show();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // After closing, the main fragment is removed from the activity and the instance cleared,
        // so the next getInstance builds a new dialog with its own lookup.
        removeMainFragment();
        mInstance = null;
    }

    private Bitmap loadBitmapFromView(View view) {
        if (view == null) {
            return null;
        }

        // The bitmap takes the view's current laid-out size. Bitmap.createBitmap throws for a zero
        // width or height, which is why the caller lays the view out first.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifting by the negative scroll offsets draws the part of the view currently scrolled
        // into sight at the bitmap's origin.
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the bitmap as a full-quality JPEG straight to a file under CAMERA_PATH, then asks the
     * media scanner to index it. Returns the file's absolute path, or an empty string when any
     * step throws.
     */
    private String saveFile(Context context, Bitmap bitmap, String fileName, String fileDir){
        try {
            String dir = CAMERA_PATH;
            if (!isEmpty(fileDir)) {
                dir = dir + File.separator + fileDir;
            }

            File fileDirPath = new File(dir);
            if (!fileDirPath.exists()) {
                fileDirPath.mkdirs();
            }

            File file = new File(dir, fileName);
            if(!file.exists()){
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();

            saveImageToStorage(context, file);

            if(file.exists()) {
                return file.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Broadcasts a scan request for the file's URI so the gallery picks up a file written outside
     * the media store.
     */
    private void saveImageToStorage(Context context, File file){
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    /**
     * Inserts a new image row into the external media store, then compresses the bitmap at quality
     * 100 into the stream the resolver opens for it. Returns the path under CAMERA_PATH where the
     * picture is placed, or an empty string when the insert yields no URI, compression returns
     * false or anything throws.
     */
    public String addBitmapToAlbum(Context context, Bitmap bitmap, String fileDir, String fileName, String mimeType, Bitmap.CompressFormat compressFormat){
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);

            String dir = CAMERA_PATH;
            if (!isEmpty(fileDir)) {
                dir = dir + File.separator + fileDir;
            }
            // Android Q and later place the file by RELATIVE_PATH, while older versions take the
            // absolute path in the DATA column. For an empty fileDir and the name a.jpg, that
            // older path is CAMERA_PATH followed by /a.jpg.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The media store takes the folder relative to the storage root, which dir is in.
                String relativeDir = Environment.DIRECTORY_DCIM + File.separator + "Camera";
                if (!isEmpty(fileDir)) {
                    relativeDir = relativeDir + File.separator + fileDir;
                }
                values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, relativeDir);
            } else {
                values.put(MediaStore.Images.ImageColumns.DATA, dir + File.separator + fileName);
            }

            // The folder is made before the insert so the DATA path used on older versions points
            // into an existing directory.
            File fileDirPath = new File(dir);
            if (!fileDirPath.exists()) {
                if (!fileDirPath.getParentFile().exists()) {
                    fileDirPath.getParentFile().mkdirs();
                }

                fileDirPath.mkdirs();
            }

            ContentResolver resolver = context.getContentResolver();
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                // Only a picture written to its end gives a path; a failed write ends in the catch below.
                try (OutputStream outputStream = resolver.openOutputStream(uri)) {
                    if (bitmap.compress(compressFormat, 100, outputStream)) {
                        File file = new File(dir, fileName);
                        return file.getAbsolutePath();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * commitAllowingStateLoss lets the removal go through even after the activity has saved its
     * state; any exception is swallowed so dismiss always finishes.
     */
    private void removeMainFragment() {
        try {
            if (fragmentManager != null && mainFragment != null) {
                if (mainFragment.isAdded()) {
                    fragmentManager.beginTransaction().remove(mainFragment).commitAllowingStateLoss();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Forwards the index to the main fragment only while it is attached; failures are ignored.
     */
    public void switchFragment(int index) {
        try {
            if (mainFragment != null) {
                if (mainFragment.isAdded()) {
                    mainFragment.switchFragment(index);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds the picture name and the account line. For account abc the name is abc-, then the day
     * string TimeUtils gives for now, then .jpg. The span runs from where the account first
     * appears in the formatted message to its end and gives that part the resource colour with no
     * underline; its onClick does nothing.
     */
    private void setAccount(String account) {
        if (BaseDialog.getBaseContext() == null) {
            return;
        }

        if (TextUtils.isEmpty(account)) {
            return;
        }

        pictureFileName = String.format("%s-%s.jpg", account, TimeUtils.timeMillisTransformDateByDay(System.currentTimeMillis()));
        String message = String.format(ResourcesUtils.getStringFromResources(BaseDialog.getBaseContext(), "jy_sdk_account"), account);
        SpannableString spannableString = new SpannableString(message);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(BaseDialog.getBaseContext().getResources().getColor(ResourcesUtils.getColorId(BaseDialog.getBaseContext(), "jy_sdk_color_da8000")));
                ds.setUnderlineText(false);
            }
        }, message.indexOf(account), message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        setText("jy_sdk_login_save_account_picture_accountTv", spannableString);
    }

    /**
     * Works like setAccount for the password line, colouring from where the password first appears
     * to the end of the message; no file name is built here.
     */
    private void setPassword(String password) {
        if (BaseDialog.getBaseContext() == null) {
            return;
        }

        if (TextUtils.isEmpty(password)) {
            return;
        }

        String message = String.format(ResourcesUtils.getStringFromResources(BaseDialog.getBaseContext(), "jy_sdk_password"), password);
        SpannableString spannableString = new SpannableString(message);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(BaseDialog.getBaseContext().getResources().getColor(ResourcesUtils.getColorId(BaseDialog.getBaseContext(), "jy_sdk_color_da8000")));
                ds.setUnderlineText(false);
            }
        }, message.indexOf(password), message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        setText("jy_sdk_login_save_account_picture_passwordTv", spannableString);
    }

    /**
     * 保存账号密码图片到相册
     *
     * @param account
     * @param password
     */
    public void saveAccountPictureToCamera(String account, String password) {
        // Both texts are set before measuring so the layout is sized around the new account and
        // password.
        setAccount(account);
        setPassword(password);

        if (contentLayout != null) {
            contentLayout.setDrawingCacheEnabled(true);
            // Measuring with UNSPECIFIED gives the layout its natural size whatever its parent
            // allows. Laying it out at the origin applies that size, so loadBitmapFromView gets a
            // non-zero width and height.
            contentLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            contentLayout.layout(0, 0, contentLayout.getMeasuredWidth(), contentLayout.getMeasuredHeight());
            contentLayout.setVisibility(View.VISIBLE);

            Bitmap bitmap = loadBitmapFromView(contentLayout);
            if (bitmap != null) {
                // An empty fileDir keeps the picture directly in the Camera folder. On success a
                // toast shows the returned path; on failure the error is only logged.
                String path = addBitmapToAlbum(BaseDialog.getBaseContext(), bitmap, "", pictureFileName, "image/jpeg", Bitmap.CompressFormat.JPEG);
                if (!TextUtils.isEmpty(path)) {
                    LogUtils.d("保存账号密码到相册成功");
                    ToastUtils.showToast(BaseDialog.getBaseContext(), String.format(ResourcesUtils.getStringFromResources(BaseDialog.getBaseContext(), "jy_sdk_save_account_picture_to_camera_success"), path));
                } else {
                    LogUtils.e("保存账号密码到相册失败：存储图片失败");
                }
            } else {
                LogUtils.e("保存账号密码到相册失败：获取图片内容为空");
            }
        }
    }

    /**
     * Receives the stored user list from UserDBHelper. Building one empties list, so list always
     * holds the latest load instead of piling entries up.
     */
    public class InnerGetUserInfoListListener implements UserDBHelper.GetUserInfoListListener {

        public InnerGetUserInfoListListener() {
            if (list != null) {
                list.clear();
            }
        }

        @Override
        public void onSuccess(List<UserInfo> userList) {
            if (list != null) {
                list.addAll(userList);
            }

            // With stored users the records row shows, and the placeholder row shows only when
            // isOpenWXLogin or isOpenQQLogin is true.
            if (userList != null && !userList.isEmpty()) {
                activeViewVisible("jy_sdk_login_nav_view_exchangeRl", View.VISIBLE);

                boolean isOpenWXLogin = AppInfoHelper.getInstance().getAppInfo().isOpenWXLogin();
                boolean isOpenQQLogin = AppInfoHelper.getInstance().getAppInfo().isOpenQQLogin();
                int visible = isOpenWXLogin || isOpenQQLogin ? View.VISIBLE : View.GONE;
                activeViewVisible("jy_sdk_login_nav_view_placeholderRl", visible);
            } else {
                // With no users both rows hide, and the whole navigation view stays only when
                // isOpenWXLogin or isOpenQQLogin is set.
                activeViewVisible("jy_sdk_login_nav_view_exchangeRl", View.GONE);
                activeViewVisible("jy_sdk_login_nav_view_placeholderRl", View.GONE);

                boolean isOpenWXLogin = AppInfoHelper.getInstance().getAppInfo().isOpenWXLogin();
                boolean isOpenQQLogin = AppInfoHelper.getInstance().getAppInfo().isOpenQQLogin();
                int visible = isOpenWXLogin || isOpenQQLogin ? View.VISIBLE : View.GONE;
                activeViewVisible("jy_sdk_login_nav_view", visible);
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // A failed load is handled the same way as an empty list.
            activeViewVisible("jy_sdk_login_nav_view_exchangeRl", View.GONE);
            activeViewVisible("jy_sdk_login_nav_view_placeholderRl", View.GONE);

            boolean isOpenWXLogin = AppInfoHelper.getInstance().getAppInfo().isOpenWXLogin();
            boolean isOpenQQLogin = AppInfoHelper.getInstance().getAppInfo().isOpenQQLogin();
            int visible = isOpenWXLogin || isOpenQQLogin ? View.VISIBLE : View.GONE;
            activeViewVisible("jy_sdk_login_nav_view", visible);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reloads every time the window gains focus, so list and the row visibility follow the
        // current store.
        if (hasFocus) {
            UserDBHelper.getUserInfoList(new LoginDialog.InnerGetUserInfoListListener());
        }
    }

    @Override
    public void onBackPressedClick() {
        if (mPresenter != null) {
            // Back asks the presenter to cancel the login; the result comes back through
            // cancelLoginSuccess or cancelLoginFail.
            mPresenter.cancelLogin();
        }
    }

    @Override
    public void loginSuccess(UserInfo userInfo) {
        LogUtils.d("登录成功: " + userInfo.toString());
        clearAll();
    }

    @Override
    public void loginFail(int errorCode, String message) {
        LogUtils.e("登录失败：code：" + errorCode + " | msg：" + message);
        // 未成年人退出游戏
        if (errorCode == LoginResponseCode.UNDER_AGE) {
            // An under-age failure shows the exit view and clears up only when a presenter exists.
            // Otherwise, and for every other code, the message is shown as a toast.
            if (mPresenter != null) {
                mPresenter.showUnderAgeExitGameView(BaseDialog.getContextActivity(), message);
                clearAll();
                return;
            }
        }

        ToastUtils.showToast(getContext(), message);
    }

    @Override
    public void cancelLoginSuccess() {
        LogUtils.d("取消登录成功");
        // Hides the loading view and tells the LoginListener held by ResultCallback, if there is
        // one, that login was cancelled.
        hideLoading();

        LoginListener loginListener = ResultCallback.getInstance().getLoginListener();
        if (loginListener != null) {
            loginListener.onLoginCancel();
        }
    }

    @Override
    public void cancelLoginFail(String message) {
        LogUtils.e("取消登录失败：" + message);
    }

    @Override
    public void sendVerifyCodeSuccess() {

    }

    @Override
    public void sendVerifyCodeFail(int error, String message) {

    }
}

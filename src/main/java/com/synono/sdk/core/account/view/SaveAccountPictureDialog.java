/*
 * Shows a dialog with the user's account and password and lets the user save that panel as a JPEG
 * picture in the camera album. Builder creates the dialog on an activity, and setAccount and
 * setPassword fill the text and set the file name before it is shown. The save button draws the
 * content layout into a bitmap. With storage permission, the bitmap is stored through the media
 * store in addBitmapToAlbum. Without it, a confirm dialog asks for permission, and once permission
 * is granted saveFile writes the picture straight into the camera folder. Each path ends in a
 * toast and dismissal.
 */
package com.synono.sdk.core.account.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.listener.PermissionListener;
import com.synono.sdk.openapi.base.open.permission.PermissionCheckUtils;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.TimeUtils;
import com.synono.sdk.openapi.base.open.utils.ToastUtils;
import com.synono.sdk.openapi.base.open.view.dialog.ConfirmDialog;
import com.synono.sdk.openapi.base.open.view.dialog.XBaseDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class SaveAccountPictureDialog extends XBaseDialog {

    /**
     * This is the external storage root; CAMERA_PATH appends DCIM and Camera to it, the folder
     * that both save paths write into.
     */
    public final String SDCARD_PATH  = Environment.getExternalStorageDirectory().getAbsolutePath();
    public final String CAMERA_PATH  = SDCARD_PATH + File.separator
            + Environment.DIRECTORY_DCIM + File.separator + "Camera";
    /**
     * setAccount sets this to the account, a hyphen, the day text and .jpg. Both save paths use it
     * as the file name.
     */
    public String         pictureFileName = "";
    /**
     * This is the panel drawn into the saved bitmap; initView measures and lays it out.
     */
    public View           contentLayout   = null;
    /**
     * Holds the permission prompt while it is shown, otherwise null. It is cleared on dismiss so
     * that a new prompt can be built.
     */
    public ConfirmDialog  confirmDialog;

    /**
     * The constructor is private, so dialogs are made only through Builder. The view is built
     * before the listeners, because initListener looks up buttons in that layout.
     */
    private SaveAccountPictureDialog(Context context) {
        super(context);
        initView(context);
        initListener(context);
        setCancelable(true);
    }

    /**
     * Saves the account picture to the album, asking for storage permission first if needed.
     */
    private void saveAccountPictureToCamera(Context context, View view) {
        // Both storage permissions must be granted. Otherwise the prompt is shown and this dialog
        // stays open until the prompt's outcome.
        boolean hasPermissions = PermissionCheckUtils.hasPermissions(context, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        if (!hasPermissions) {
            showRequestPermissionConfirmDialog();
            return;
        }
        if (contentLayout != null) {
            Bitmap bitmap = loadBitmapFromView(contentLayout);
            if (bitmap != null) {
                // Saves through the media store with an empty sub-folder, so the picture lands
                // directly in the camera folder.
                String path = addBitmapToAlbum(context, bitmap, "", pictureFileName, "image/jpeg", Bitmap.CompressFormat.JPEG);
                if (!TextUtils.isEmpty(path)) {
                    LogUtils.d("\u4fdd\u5b58\u8d26\u53f7\u5bc6\u7801\u5230\u76f8\u518c\u6210\u529f");
                    String result = ResourcesUtils.getStringFromResources(context, "jy_sdk_save_account_picture_to_camera_success");
                    // The success text is a template filled with the saved path.
                    ToastUtils.showToast(context, String.format(result, path));
                } else {
                    LogUtils.e("\u4fdd\u5b58\u8d26\u53f7\u5bc6\u7801\u5230\u76f8\u518c\u5931\u8d25\uff1a\u5b58\u50a8\u56fe\u7247\u5931\u8d25");
                    String result = ResourcesUtils.getStringFromResources(context, "jy_sdk_save_account_picture_to_camera_failure");
                    ToastUtils.showToast(context, String.format(result, "\u5b58\u50a8\u56fe\u7247\u5931\u8d25"));
                }
            } else {
                LogUtils.e("\u4fdd\u5b58\u8d26\u53f7\u5bc6\u7801\u5230\u76f8\u518c\u5931\u8d25\uff1a\u83b7\u53d6\u56fe\u7247\u5185\u5bb9\u4e3a\u7a7a");
                String result = ResourcesUtils.getStringFromResources(context, "jy_sdk_save_account_picture_to_camera_failure");
                ToastUtils.showToast(context, String.format(result, "\u83b7\u53d6\u56fe\u7247\u5185\u5bb9\u4e3a\u7a7a"));
            }
        }
        // The dialog is dismissed after success, after failure, or when contentLayout is null.
        dismiss();
    }

    /**
     * Requests storage permission and saves the picture once it is granted.
     */
    private void requestStoragePermissionAndSave(View view) {
        // The request runs on the SDK's context activity, while the callback uses mActivity for
        // strings and toasts.
        JYSDK.getInstance().requestPermission(JYSDK.getInstance().getContextActivity(), new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionListener() {
            @Override
            public void onSuccess() {
                LogUtils.d("\u6743\u9650\u83b7\u53d6\u6210\u529f");
                if (contentLayout != null) {
                    Bitmap bitmap = loadBitmapFromView(contentLayout);
                    if (bitmap != null) {
                        // After permission is granted, saveFile writes the picture as a file
                        // rather than through the media store.
                        String path = saveFile(mActivity, bitmap, pictureFileName, "");
                        if (!TextUtils.isEmpty(path)) {
                            LogUtils.d("\u4fdd\u5b58\u8d26\u53f7\u5bc6\u7801\u5230\u76f8\u518c\u6210\u529f");
                            String result = ResourcesUtils.getStringFromResources(mActivity, "jy_sdk_save_account_picture_to_camera_success");
                            ToastUtils.showToast(mActivity, String.format(result, path));
                        } else {
                            LogUtils.e("\u4fdd\u5b58\u8d26\u53f7\u5bc6\u7801\u5230\u76f8\u518c\u5931\u8d25\uff1a\u5b58\u50a8\u56fe\u7247\u5931\u8d25");
                            String result = ResourcesUtils.getStringFromResources(mActivity, "jy_sdk_save_account_picture_to_camera_failure");
                            ToastUtils.showToast(mActivity, String.format(result, "\u5b58\u50a8\u56fe\u7247\u5931\u8d25"));
                        }
                    } else {
                        LogUtils.e("\u4fdd\u5b58\u8d26\u53f7\u5bc6\u7801\u5230\u76f8\u518c\u5931\u8d25\uff1a\u83b7\u53d6\u56fe\u7247\u5185\u5bb9\u4e3a\u7a7a");
                        String result = ResourcesUtils.getStringFromResources(mActivity, "jy_sdk_save_account_picture_to_camera_failure");
                        ToastUtils.showToast(mActivity, String.format(result, "\u83b7\u53d6\u56fe\u7247\u5185\u5bb9\u4e3a\u7a7a"));
                    }
                }
                // The dialog closes on any outcome, as in the direct path.
                dismiss();
            }

            @Override
            public void onFailure(String[] failurePermissions) {
                LogUtils.e("\u4fdd\u5b58\u8d26\u53f7\u5bc6\u7801\u5230\u76f8\u518c\u5931\u8d25\uff1a\u83b7\u53d6\u5b58\u50a8\u6743\u9650\u5931\u8d25");
                String result = ResourcesUtils.getStringFromResources(mActivity, "jy_sdk_save_account_picture_to_camera_failure");
                ToastUtils.showToast(mActivity, String.format(result, "\u83b7\u53d6\u5b58\u50a8\u6743\u9650\u5931\u8d25"));
                // A refusal also closes the dialog, so the user must open it again to retry.
                dismiss();
            }
        });
    }

    private void initListener(Context context) {
        View saveToCameraBtn = findViewById(ResourcesUtils.getViewID(context, "jy_sdk_save_account_picture_saveToCameraBtn"));
        View iKnownBtn = findViewById(ResourcesUtils.getViewID(context, "jy_sdk_save_account_picture_iKnownBtn"));
        // Both buttons are bound with the constructor's context. Their ids must exist in the
        // layout, or the lookups return null here.
        saveToCameraBtn.setOnClickListener((view) -> saveAccountPictureToCamera(context, view));
        iKnownBtn.setOnClickListener((view) -> onIKnownClick(view));
    }

    private void initView(Context context) {
        setContentView(ResourcesUtils.getLayoutId(context, "jy_sdk_save_account_picture_layout"));
        contentLayout = findViewById(ResourcesUtils.getViewID(context, "jy_sdk_save_account_picture_contentLl"));
        // The drawing cache is switched on, but loadBitmapFromView draws into its own canvas
        // rather than reading the cache.
        contentLayout.setDrawingCacheEnabled(true);
        // Measure and lay out the content so it can be drawn into a bitmap
        contentLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Laying out at the unconstrained measured size fixes getWidth and getHeight before the
        // dialog is attached; createBitmap rejects a zero width or height.
        contentLayout.layout(0, 0, contentLayout.getMeasuredWidth(), contentLayout.getMeasuredHeight());
    }

    /**
     * Draws the given view into a new bitmap.
     */
    private Bitmap loadBitmapFromView(View view) {
        if (view == null) {
            return null;
        }
        // ARGB_8888 uses four bytes per pixel, so a 300 by 500 view takes 600,000 bytes.
        Bitmap screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(screenshot);
        // Shifting by the scroll offset draws the visible part of a scrolled view at the bitmap
        // origin.
        c.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(c);
        return screenshot;
    }

    /**
     * Writes the bitmap as JPEG under the camera folder; returns the file path or an empty string.
     */
    private String saveFile(Context context, Bitmap bitmap, String fileName, String fileDir) {
        try {
            String path = CAMERA_PATH;
            if (!TextUtils.isEmpty(fileDir)) {
                // A non-empty fileDir becomes a sub-folder: fileDir "a" gives CAMERA_PATH/a.
                path = path + File.separator + fileDir;
            }
            File destDir = new File(path);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            // A file of the same name is reused, and the stream below overwrites its contents.
            File destFile = new File(path, fileName);
            if (!destFile.exists()) {
                destFile.getParentFile().mkdirs();
                destFile.createNewFile();
            }
            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(destFile))) {
                // A picture not written to its end (a full disk) is no saved picture.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
                    return "";
                }
                bos.flush();
            }
            // The scan broadcast lets the gallery list the file. The path is returned only if the
            // file still exists afterwards.
            saveImageToStorage(context, destFile);
            if (destFile.exists()) {
                return destFile.getAbsolutePath();
            }
            return "";
        } catch (Exception e) {
            // Any exception, such as a denied write or a full disk, ends in an empty string, which
            // both callers treat as failure.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Asks the media scanner to pick up the saved file.
     */
    private void saveImageToStorage(Context context, File file) {
        // The scanner is given the file URI of the saved picture.
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }

    private void setAccount(String account) {
        Context context = mContext;
        // With no context or an empty account, nothing is shown and pictureFileName keeps its
        // previous value.
        if (context == null || TextUtils.isEmpty(account)) {
            return;
        }
        // For example, account "abc" gives abc-, then the day text, then .jpg. Saving twice on one
        // day through saveFile therefore overwrites the same file.
        pictureFileName = String.format("%s-%s.jpg", account, TimeUtils.timeMillisTransformDateByDay(System.currentTimeMillis()));
        String accountFormat = ResourcesUtils.getStringFromResources(context, "jy_sdk_account");
        String format = String.format(accountFormat, account);
        SpannableString spannableString = new SpannableString(format);
        // The span colors from the first occurrence of the account to the end of the text: for the
        // text "ID abc", indices 3 to 6 are colored.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                int colorId = context.getResources().getColor(ResourcesUtils.getColorId(context, "jy_sdk_color_da8000"));
                ds.setColor(colorId);
                // Underline is turned off so the clickable span only recolors.
                ds.setUnderlineText(false);
            }
        }, format.indexOf(account), format.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText("jy_sdk_save_account_picture_accountTv", spannableString);
        // The account also goes, unstyled, into a second text view.
        setText("jy_sdk_save_account_picture_yourAccountTv", account);
    }

    private void setPassword(String password) {
        Context context = mContext;
        if (context == null || TextUtils.isEmpty(password)) {
            return;
        }
        String passwordFormat = ResourcesUtils.getStringFromResources(context, "jy_sdk_password");
        String format = String.format(passwordFormat, password);
        SpannableString spannableString = new SpannableString(format);
        // Same styling as in setAccount: the password and everything after it in the formatted
        // text are colored.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                int colorId = context.getResources().getColor(ResourcesUtils.getColorId(context, "jy_sdk_color_da8000"));
                ds.setColor(colorId);
                ds.setUnderlineText(false);
            }
        }, format.indexOf(password), format.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText("jy_sdk_save_account_picture_passwordTv", spannableString);
    }

    private void showRequestPermissionConfirmDialog() {
        if (mActivity != null) {
            // Posted to the UI thread, because a dialog must be shown from it.
            mActivity.runOnUiThread(() -> showConfirmDialog());
        }
    }

    /**
     * Inserts the bitmap into the media store album; returns the saved path or an empty string.
     */
    public String addBitmapToAlbum(Context context, Bitmap bitmap, String relativeDir, String fileName, String mimeType, Bitmap.CompressFormat format) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);
            // This absolute folder is also the base of the returned path.
            String path = CAMERA_PATH;
            if (!TextUtils.isEmpty(relativeDir)) {
                path = path + File.separator + relativeDir;
            }
            // On Android 10 and later the row is placed by RELATIVE_PATH under the storage root.
            // Older versions take the full file path in the DATA column.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The media store takes the folder relative to the storage root, which path is in.
                String relativePath = Environment.DIRECTORY_DCIM + File.separator + "Camera";
                if (!TextUtils.isEmpty(relativeDir)) {
                    relativePath = relativePath + File.separator + relativeDir;
                }
                contentValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, relativePath);
            } else {
                contentValues.put(MediaStore.Images.ImageColumns.DATA, path + File.separator + fileName);
            }
            // The folder is created on the file system on every version, before the row is
            // inserted.
            File destDir = new File(path);
            if (!destDir.exists()) {
                if (!destDir.getParentFile().exists()) {
                    destDir.getParentFile().mkdirs();
                }
                destDir.mkdirs();
            }
            ContentResolver contentResolver = context.getContentResolver();
            // insert returns null when the row cannot be created, and the method then falls
            // through to an empty string.
            Uri insertUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (insertUri != null) {
                // Only a picture written to its end gives a path; a failed write ends in the catch below.
                try (OutputStream os = contentResolver.openOutputStream(insertUri)) {
                    if (bitmap.compress(format, 100, os)) {
                        File destFile = new File(path, fileName);
                        // The returned path is built from CAMERA_PATH and fileName, not read back
                        // from the inserted row.
                        return destFile.getAbsolutePath();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void onIKnownClick(View v) {
        dismiss();
    }

    /**
     * Shows the dialog that asks the user to grant storage permission.
     */
    private void showConfirmDialog() {
        // Returns early so a second prompt is not stacked while one is already open.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        String title = ResourcesUtils.getStringFromResources(mActivity, "jy_sdk_tip");
        String message = ResourcesUtils.getStringFromResources(mActivity, "jy_sdk_request_external_storage_permission_tip");
        String cancel = ResourcesUtils.getStringFromResources(mActivity, "jy_sdk_cancel");
        String confirm = ResourcesUtils.getStringFromResources(mActivity, "jy_sdk_authorization");
        int style = ResourcesUtils.getStyleId(mActivity, "jy_sdk_isfloating_dialog");
        // The cancel handler does nothing here, and confirm starts the permission request.
        confirmDialog = new ConfirmDialog.Builder(mActivity, style)
                .setTitle(title)
                .setMsg(message)
                .setCancelText(cancel)
                .setConfirmText(confirm)
                .setCancelCilck((view) -> {

                })
                .setConfirmClick((view) -> requestStoragePermissionAndSave(view))
                .build();
        // Clearing confirmDialog on dismiss lets the next save without permission build a fresh
        // prompt.
        confirmDialog.setOnDismissListener((dialog) -> onConfirmDialogDismissed(dialog));
        confirmDialog.show();
        confirmDialog.setCancelable(true);
        // Back and a touch outside can also dismiss the prompt, and either one still clears
        // confirmDialog through the listener.
        confirmDialog.setCanceledOnTouchOutside(true);
    }

    private void onConfirmDialogDismissed(DialogInterface dialog) {
        confirmDialog = null;
    }

    /**
     * The dialog is created right away in the Builder constructor. setAccount and setPassword fill
     * it, and build returns that same instance on every call.
     */
    public static class Builder {
        public SaveAccountPictureDialog saveAccountPictureDialog;

        public Builder(Activity activity) {
            saveAccountPictureDialog = new SaveAccountPictureDialog(activity);
        }

        public static Builder create(Activity activity) {
            return new Builder(activity);
        }

        public SaveAccountPictureDialog build() {
            return saveAccountPictureDialog;
        }

        public Builder setAccount(String account) {
            // This only guards the field, since the dialog's setAccount itself ignores empty
            // input.
            if (saveAccountPictureDialog != null) {
                saveAccountPictureDialog.setAccount(account);
            }
            return this;
        }

        public Builder setPassword(String password) {
            // Passed through only when the dialog exists; the dialog's setPassword ignores an
            // empty password.
            if (saveAccountPictureDialog != null) {
                saveAccountPictureDialog.setPassword(password);
            }
            return this;
        }
    }

}

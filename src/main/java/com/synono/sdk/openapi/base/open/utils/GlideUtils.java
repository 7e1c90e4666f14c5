/*
 * Loads a remote image without Glide. The placeholder is set at once on the calling thread. A
 * shared cached thread pool then downloads and decodes the bitmap, and the result is posted to the
 * main thread. There the liveness check from the caller decides whether the image or the error
 * drawable is applied at all. Context callers always apply; fragment callers apply only while the
 * fragment is added.
 */
package com.synono.sdk.openapi.base.open.utils;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.synono.sdk.openapi.base.open.http.BaseHttp;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * Loads an image from a URL into an ImageView: the placeholder shows while it loads, the error
 * drawable if it fails (either may be null). Done with the platform's own classes: Glide 3.8.0
 * needs the Android support library, which is not served here as a jar.
 */
public class GlideUtils {

    /**
     * Double-checked lazy singleton: volatile ensures another thread never sees a half-built
     * instance, and the lock keeps two threads from creating two instances.
     */
    public volatile static GlideUtils utils;

    /**
     * A cached pool starts threads as needed and reuses idle ones, so many loads at once each get
     * a thread instead of queueing behind one another.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public static GlideUtils getInstance() {
        if (utils == null) {
            synchronized (GlideUtils.class) {
                if (utils == null) {
                    utils = new GlideUtils();
                }
            }
        }
        return utils;
    }

    public void withContextIntoImageView(Context context, String url, Drawable placeholder, Drawable error, ImageView imageView) {
        load(url, placeholder, error, imageView, () -> true);
    }

    /**
     * The image is set only while the fragment is still added.
     */
    public void withFragmentIntoImageView(Fragment fragment, String url, Drawable placeholder, Drawable error, ImageView imageView) {
        load(url, placeholder, error, imageView, fragment::isAdded);
    }

    private void load(String url, Drawable placeholder, Drawable error, ImageView imageView, BooleanSupplier alive) {
        // This runs on the caller's thread before any download, so callers must be on the UI
        // thread when they touch the ImageView.
        imageView.setImageDrawable(placeholder);
        mExecutor.execute(() -> {
            Bitmap bitmap = null;
            // An empty or null url skips the download, leaving bitmap null so the error drawable
            // is shown.
            if (!TextUtils.isEmpty(url)) {
                // The URL goes through BaseHttp.resolveUrl before opening, and try-with-resources
                // closes the stream whether decoding succeeds or fails.
                try (InputStream in = new URL(BaseHttp.resolveUrl(url)).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    LogUtils.e("图片加载失败：" + url + "，" + e);
                }
            }
            // A lambda can only capture an effectively final local, and bitmap is reassigned
            // above, so its final value is copied here.
            Bitmap image = bitmap;
            // ImageView must be changed on the main thread, so the result is posted to the main
            // looper.
            new Handler(Looper.getMainLooper()).post(() -> {
                // The check runs on the main thread at delivery time, so a fragment removed during
                // the download gets neither the image nor the error drawable.
                if (!alive.getAsBoolean()) {
                    return;
                }
                if (image != null) {
                    imageView.setImageBitmap(image);
                } else {
                    imageView.setImageDrawable(error);
                }
            });
        });
    }
}

package com.qq.e.comm.plugin.image;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.qq.e.comm.util.GDTLogger;

/**
 * STAND-IN for the GDT SDK's image loader. The creatives here are local files, so it shows a file
 * path or file: URL and fetches nothing from the network.
 */
public class XImageLoader {

    private static volatile XImageLoader sInstance;

    public static XImageLoader getInstance() {
        if (sInstance == null) {
            synchronized (XImageLoader.class) {
                if (sInstance == null) {
                    sInstance = new XImageLoader();
                }
            }
        }
        return sInstance;
    }

    public void load(String url, ImageView view) {
        if (url == null || url.startsWith("http")) {
            GDTLogger.d("no image fetched for " + url);
            return;
        }
        view.setImageBitmap(BitmapFactory.decodeFile(Uri.parse(url).getPath()));
    }
}

package com.norribex.ildm.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows local pictures in image views through universal-image-loader (initialised by
 * SuperMeterApplication), cached in memory and scaled down to the view.
 */
public class LoadLocalImageUtil {

    /** Image type: a path of a file on the device. Other types take the string as a URI. */
    public static final int TYPE_FILE = 2;

    private static LoadLocalImageUtil instance;
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public static synchronized LoadLocalImageUtil getInstance() {
        if (instance == null) {
            instance = new LoadLocalImageUtil();
        }
        return instance;
    }

    /** Shows a drawable of the app; a load still pending for this view is dropped. */
    public void displayImage(int resId, ImageView view) {
        ImageLoader.getInstance().cancelDisplayTask(view);
        view.setImageResource(resId);
    }

    public void displayImage(int type, String path, ImageView view) {
        String uri = type == TYPE_FILE ? "file://" + path : path;
        ImageLoader.getInstance().displayImage(uri, view, options);
    }
}

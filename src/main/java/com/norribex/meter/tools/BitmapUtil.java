package com.norribex.meter.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.norribex.ildm.ui.LoadLocalImageUtil;

import java.io.File;

/**
 * Pictures for projects, files and drawings: camera and gallery requests, decoding to a width,
 * and a full-screen preview.
 */
public class BitmapUtil {

    /** Request code of {@link #takePhotos}, seen again in onActivityResult. */
    public static final int CAMERA_TYPE = 100;
    /** Request code of {@link #openPhotos}. */
    public static final int ALBUM_TYPE = 200;

    /**
     * Starts the camera for a picture written to a new file under {@code dir} (relative to the
     * external storage) and returns that file's path. {@code context} must be an Activity.
     */
    public static String takePhotos(Context context, String dir) {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        folder.mkdirs();
        File file = new File(folder, System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        ((Activity) context).startActivityForResult(intent, CAMERA_TYPE);
        return file.getAbsolutePath();
    }

    /** Lets the user pick a picture; the result's data is its Uri. */
    public static void openPhotos(Context context) {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        ((Activity) context).startActivityForResult(intent, ALBUM_TYPE);
    }

    /** The file path behind a picked picture's Uri, or null when it has none. */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Decodes the picture at {@code path}, no wider than {@code width} px (aspect kept), or
     * returns null when it cannot be read.
     */
    public static Bitmap getBitpMap(Context context, String path, int width) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (width > 0 && opts.outWidth / (sample * 2) >= width) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bmp = BitmapFactory.decodeFile(path, opts);
        if (bmp == null || width <= 0 || bmp.getWidth() <= width) {
            return bmp;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bmp, width,
                bmp.getHeight() * width / bmp.getWidth(), true);
        if (scaled != bmp) {
            bmp.recycle();
        }
        return scaled;
    }

    /**
     * Shows the picture full screen; a tap closes it. {@code type} is as for
     * {@link LoadLocalImageUtil#displayImage(int, String, ImageView)}.
     */
    public static void showBigImg(Context context, int type, String path) {
        final Dialog dialog = new Dialog(context,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        LoadLocalImageUtil.getInstance().displayImage(type, path, view);
        dialog.show();
    }
}

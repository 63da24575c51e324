/*
 * Application class built on LitePal that, at start-up, keeps a static application context, resets
 * the VM policy on API 24 and above, sets up the shared ImageLoader and initialises
 * MeterBoxPorConfig.
 */
package com.pelvivo.supermeterbox;

import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import com.norribex.meter.tools.MeterBoxPorConfig;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import org.litepal.LitePalApplication;

public class SuperMeterApplication extends LitePalApplication {

    private static Context mContext;
    public static ImageLoader mImageLoader;
    public void onCreate() {
        super.onCreate();
        // Stored before init, because initImageLoader passes mContext to the image downloader;
        // getContext returns null before this point.
        mContext = this;
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            // The policy comes from an empty builder, so it enables no VM checks and replaces
            // whatever policy was active.
            StrictMode.setVmPolicy(builder.build());
        }
        init();
    }

    private void init() {
        initImageLoader(getApplicationContext());
        MeterBoxPorConfig.getInstance().Init(this);

    }



    public static Context getContext() {
        return mContext;
    }

    /**
     * 初始化ImageLoader配置大小等等
     */
    @SuppressWarnings("deprecation")
    public void initImageLoader(Context context) {
        // The memory cache takes a quarter of the maximum heap, the disk cache 100 MB with
        // MD5-hashed file names, LIFO order loads the newest requests first, and downloads use
        // 5-second connect and read timeouts.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSize(
                        (int) Runtime.getRuntime().maxMemory() / 4)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(100 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new BaseImageDownloader(mContext,
                        5 * 1000, 5 * 1000))
                .writeDebugLogs();
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(config.build());

    }

}

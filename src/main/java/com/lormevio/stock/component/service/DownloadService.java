/*
 * Checks a remote startup setting and caches a splash background image for it. startUpdateCheck
 * queues an intent, and onHandleIntent, on the IntentService worker thread, calls
 * requestStartInfo. Its success callback compares the returned jump link with the one saved under
 * SP_SPLASH_URI and, when the link is new, runs applyStartupParameter. That method blocks while
 * Glide fetches a screen-size variant of the image, writes the image to the cache directory,
 * shrinks it for the display and saves its path under SP_START_BG. The preference keys are the
 * state shared with the rest of the app.
 */
package com.lormevio.stock.component.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.lormevio.stock.ApiService.StockService;
import com.lormevio.stock.model.StartModel;
import com.lormevio.stock.net.RetrofitManager;
import com.lormevio.stock.net.HttpResultObserver;
import com.lormevio.stock.util.AppUtils;
import com.lormevio.stock.util.PreferenceUtil;
import com.lormevio.stock.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class DownloadService extends IntentService {

    private static final String ACTION_CHECK_UPDATE = "ACTION_CHECK_UPDATE";

    public DownloadService() {
        super("DownloadService");
    }

    /**
     * Entry point: sends an explicit intent to this service; repeated calls are queued and handled
     * one after another.
     */
    public static void startUpdateCheck(Context context) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(ACTION_CHECK_UPDATE);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        assert intent != null;
        String action = intent.getAction();
        // Blank actions are ignored, and any action not matched below does nothing.
        if (StringUtils.isBlank(action)) return;
        switch (action) {
            case ACTION_CHECK_UPDATE:
                requestStartInfo();
                break;
        }
    }

    private void requestStartInfo() {
        StockService stockService = RetrofitManager.getInstance().getRetrofit("http://account.example").create(StockService.class);
        stockService.startInfo(2).subscribe(new HttpResultObserver<StartModel>() {
            @Override
            public void onSuccess(StartModel data, String msg) {
                StartModel.StartupParameter parameter = data.getStartupParameter();
                // A missing parameter clears the saved background path and start link but leaves
                // SP_SPLASH_URI untouched.
                if (parameter != null) {
                    // With no link saved yet, the link is stored and the image is fetched. Later
                    // runs fetch only on a change: with "a" saved, receiving "a" does nothing,
                    // while receiving "b" fetches first and then saves "b".
                    if (StringUtils.isBlank(PreferenceUtil.get("SP_SPLASH_URI"))) {
                        PreferenceUtil.put("SP_SPLASH_URI", parameter.getAndroidJumpHerf());
                        applyStartupParameter(parameter);
                    } else {
                        if (!parameter.getAndroidJumpHerf().equals(PreferenceUtil.get("SP_SPLASH_URI"))) {
                            applyStartupParameter(parameter);
                            PreferenceUtil.put("SP_SPLASH_URI", parameter.getAndroidJumpHerf());
                        }
                    }
                } else {
                    PreferenceUtil.put("SP_START_BG", "");
                    PreferenceUtil.put("SP_START_URI", "");
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                super.onFailure(errorCode, errorMsg);
                Log.i("DownloadService",errorMsg);
            }
        });
    }

    private void applyStartupParameter(StartModel.StartupParameter parameter) {
        // Both values are cleared first, so if the download below fails the background path stays
        // empty while the start link is already set.
        PreferenceUtil.put("SP_START_BG", "");
        PreferenceUtil.put("SP_START_URI", "");
        PreferenceUtil.put("SP_START_URI", parameter.getAndroidJumpHerf());
        String imgUrl = parameter.getHomeheaderbg();
        Bitmap bitmap = null;
        try {
            // submit().get() blocks this thread until Glide has the bitmap; load errors arrive as
            // ExecutionException.
            bitmap = Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(appendSuffix(imgUrl))
                    .submit()
                    .get();
            File cacheDir = getCacheDirectory(getApplicationContext());

            // The file name comes from the jump link, not the image URL, so each link maps to its
            // own cache file.
            File imgFile = new File(cacheDir, buildCacheFileName(parameter.getAndroidJumpHerf()));
            saveBitmap(bitmap, imgFile);
            // This may overwrite the PNG in place with a smaller JPEG; its result is ignored and
            // the path is saved either way.
            downscaleImage(imgFile);
            PreferenceUtil.put("SP_START_BG", imgFile.getAbsolutePath());
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the file if needed and writes PNG, where quality 100 has no effect; IO errors are
     * printed and the stream is always closed.
     */
    private void saveBitmap(Bitmap bitmap, File imgFile) {
        FileOutputStream fos = null;
        try {
            imgFile.createNewFile();
            fos = new FileOutputStream(imgFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            AppUtils.closeQuietly(fos);
        }
    }

    /**
     * 获取缓存目录
     *
     * @param context 环境上下文
     * @return 目标文件夹
     */
    public static File getCacheDirectory(Context context) {
        // Prefers the external cache directory and falls back to internal storage when it is null
        // or does not exist.
        File file = context.getExternalCacheDir();
        if (file == null || !file.exists()) {
            file = context.getCacheDir();
        }
        return file;
    }

    /**
     * 根据url构建文件名
     *
     * @param url 链接
     * @return 文件名
     */
    public static String buildCacheFileName(String url) {
        String absoluteUrl = AppUtils.toAbsoluteUrl(url);
        int index = absoluteUrl.lastIndexOf("/");
        String cacheFileName;
        // Example: an absolute URL ending in "/img/a.png" gives the hash plus "_a.png"; a URL with
        // no slash, or one ending in a slash, gives the hash alone.
        if (index != -1 && index < absoluteUrl.length() - 1) {
            String fileNameHash = AppUtils.hashString(absoluteUrl, false);
            cacheFileName = fileNameHash + "_" + absoluteUrl.substring(index + 1);
        } else {
            cacheFileName = AppUtils.hashString(absoluteUrl, false);
        }
        return cacheFileName;
    }

    /**
     * 图片缩放
     *
     * @param file 图片文件
     */
    private boolean downscaleImage(File file) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true; //只解析图片边沿，获取宽高
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            int oWidth = options.outWidth;
            int oHeight = options.outHeight;
            //图片缩放
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int sWidth = metrics.widthPixels;
            int sHeight = metrics.heightPixels;
            // The larger of the two image-to-screen ratios sets the sample size, and its fraction
            // rounds up only from 0.3. A 2160x3840 image on a 1080x1920 screen gives 2.0 and
            // sample size 2; 1.2 gives 1 and leaves the file alone; 1.5 gives 2.
            float ratio = Math.max((float) oHeight / sHeight, (float) oWidth / sWidth);
            int wr = (int) ratio;
            if (ratio - wr >= 0.3f) {
                wr += 1;
            }
            if (wr > 1) {
                options.inSampleSize = wr;
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(file));
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @NonNull
    private String appendSuffix(String bgurl) {
        String sizeInfo = AppUtils.getScreenSizeName();
        int dotIndex;
        String imgUrl = AppUtils.toAbsoluteUrl(bgurl);
        // Inserts the screen size name before the last dot, so "x/bg.png" becomes
        // "x/bg_<size>.png"; with no dot the URL is returned unchanged.
        if ((dotIndex = imgUrl.lastIndexOf(".")) != -1 && dotIndex < imgUrl.length()) {
            imgUrl = imgUrl.substring(0, dotIndex) + "_" + sizeInfo + imgUrl.substring(dotIndex);
        }
        return imgUrl;
    }
}

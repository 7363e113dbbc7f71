/*
 * Takes screenshots through MediaProjection in steps that share one singleton's state.
 * startService starts the foreground service and asks for permission. The activity must pass its
 * onActivityResult arguments to createVirtualDisplay, which mirrors the screen into an
 * ImageReader. capture then turns the newest frame into a Bitmap, and stopService releases
 * everything and stops the service.
 */
package com.elvalio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;

import com.elvalio.service.MediaProjectionService;
import com.elvalio.service.ScreenCaptureCallback;

/**
 * 截屏：启动录屏前台服务并请求授权，授权后把屏幕镜像到 ImageReader，截屏时取最新一帧
 */
public class MediaProjectionHelper {
    /**
     * createVirtualDisplay checks this code, so results of other requests are ignored.
     */
    public static final int REQUEST_CODE = 10086;
    private static MediaProjectionHelper instance;

    private MediaProjectionManager mediaProjectionManager;
    private DisplayMetrics displayMetrics;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;

    private MediaProjectionHelper() {
    }

    public static MediaProjectionHelper getInstance() {
        if (instance == null)
            instance = new MediaProjectionHelper();
        return instance;
    }

    /** 启动前台服务并请求录屏授权，结果回到 activity 的 onActivityResult */
    public void startService(Activity activity) {
        activity.startService(new Intent(activity, MediaProjectionService.class));
        // The manager and display metrics are kept for createVirtualDisplay, which returns early
        // if startService has not run.
        mediaProjectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        displayMetrics = activity.getResources().getDisplayMetrics();
        activity.startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), REQUEST_CODE);
    }

    /**
     * 授权通过后创建虚拟显示。本应用只截屏，isMediaRecorderEnable（录像）不被使用。
     */
    public void createVirtualDisplay(int requestCode, int resultCode, Intent data,
                                     boolean isScreenCaptureEnable, boolean isMediaRecorderEnable) {
        // Another request, a denial or a missing startService call leaves any current projection
        // untouched.
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || mediaProjectionManager == null) {
            return;
        }
        // A previous projection is released first, so a repeated grant leaves no old display still
        // mirroring.
        release();
        mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
        // When screen capture is disabled, the projection is kept but no reader exists, so capture
        // reports failure.
        if (mediaProjection == null || !isScreenCaptureEnable) {
            return;
        }
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // Two buffered images let acquireLatestImage drop an older frame while holding the newest;
        // RGBA_8888 matches the byte order the ARGB_8888 bitmap copy below expects.
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        virtualDisplay = mediaProjection.createVirtualDisplay("screen-capture", width, height,
                displayMetrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                imageReader.getSurface(), null, null);
    }

    public void capture(ScreenCaptureCallback callback) {
        // acquireLatestImage returns null when no frame has arrived yet, for example right after
        // the display is created.
        Image image = imageReader == null ? null : imageReader.acquireLatestImage();
        if (image == null) {
            callback.onFail();
            return;
        }
        Image.Plane plane = image.getPlanes()[0];
        int width = image.getWidth();
        // Rows can carry padding, so the bitmap is made as wide as the stride in pixels; for
        // example, a row stride of 4352 bytes at 4 bytes per pixel gives 1088 instead of 1080.
        int rowWidth = plane.getRowStride() / plane.getPixelStride();
        Bitmap bitmap = Bitmap.createBitmap(rowWidth, image.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(plane.getBuffer());
        // The image is closed once copied, so the reader can reuse its buffer for later frames.
        image.close();
        // Crops the padding away and keeps the first width columns.
        callback.onSuccess(Bitmap.createBitmap(bitmap, 0, 0, width, bitmap.getHeight()));
    }

    public void stopService(Context context) {
        release();
        context.stopService(new Intent(context, MediaProjectionService.class));
    }

    /**
     * Releases the display before the reader whose surface it draws into, then stops the
     * projection; each field is nulled so a second call does nothing.
     */
    private void release() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }
}

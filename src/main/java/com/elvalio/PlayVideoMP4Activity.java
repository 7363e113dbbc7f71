/*
 * Plays a recorded video from the ReviewEntity passed as "historyEntity" in a framework VideoView
 * with a MediaController, and offers the same screenshot flow as the live player. initView wires
 * the close and screenshot buttons and hands the entity's URL to initPlay. initPlay starts
 * playback and registers the listeners: preparation hides the spinner, errors post a delayed
 * message that toasts a failure and leaves, and completion pauses at the end with the controls
 * shown. Screenshot access follows the same order: screen-capture result in onActivityResult, then
 * storage permission on Android M and later, then capture into saveSreenshot.
 */
package com.elvalio;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.elvalio.entity.ReviewEntity;
import com.elvalio.service.ScreenCaptureCallback;
import com.elvalio.utils.FileImageUtil;
import com.elvalio.utils.MediaProjectionHelper;
import com.elvalio.utils.TimeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/****
 * 视频播放
 */
public class PlayVideoMP4Activity extends Activity {
    /**
     * Storage permission request code, matched in onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE = 10001;
    private static final String TAG = "PlayVideoActivity";
    /**
     * Replaced by the entity's URL in initView before any playback.
     */
    String url = "rtmp://203.0.113.2:1935/livetv/cctv1";

    private VideoView videoView;
    private ReviewEntity historyEntity;
    private TextView video_title;
    private ProgressBar progress_live;
    private long allTime;
    private int position = 0;
    /**
     * Created in initPlay; pause and the screenshot button both use it.
     */
    MediaController mediaController;
    /**
     * Posted only by the error listener, 1000 ms after a playback error. It toasts a failure,
     * hides the spinner and backs out of the screen.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Toast.makeText(PlayVideoMP4Activity.this, "视频播放失败", Toast.LENGTH_SHORT).show();
            progress_live.setVisibility(View.GONE);
            onBackPressed();
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video_mp);
        historyEntity = (ReviewEntity) getIntent().getSerializableExtra("historyEntity");
        initView();
    }

    private void initView() {
        videoView = findViewById(R.id.videoview);
        progress_live = findViewById(R.id.progress_live);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops playback outright before finishing, rather than pausing as the live screen
                // does.
                stop();
                finish();
            }
        });
        ImageView showScreen = findViewById(R.id.show_screen);
        showScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the playback controls before capturing so they are not drawn over the
                // frame. The field is null if initPlay received a null URL.
                if (mediaController != null)
                    mediaController.hide();
                // Same gate as the live player: capture directly only after both grants, otherwise
                // start the projection service to ask for access.
                if (resultScreenCode == Activity.RESULT_OK && resultSaveCode) {
                    MediaProjectionHelper.getInstance().capture(new com.elvalio.service.ScreenCaptureCallback() {
                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            super.onSuccess(bitmap);
                            Log.e(TAG, "ScreenCapture onSuccess");
                            saveSreenshot(bitmap);
                        }

                        @Override
                        public void onFail() {
                            super.onFail();
                            Log.e(TAG, "ScreenCapture onFail");
                        }
                    });
                } else {
                    MediaProjectionHelper.getInstance().startService(PlayVideoMP4Activity.this);
                }
            }
        });

        Log.w(TAG, "initPlayer historyEntity.getPlayUrl() =" + historyEntity.getUrl());
        // The URL is used as-is. A null URL makes initPlay do nothing at all.
        url = historyEntity.getUrl();
        String time = historyEntity.getStartTime(TimeUtils.formatType) + " - " + historyEntity.getStopTime(TimeUtils.formatType);
        initPlay(url);

    }

    private void initPlay(String playUrl) {

        // Playback is started before the listeners are attached. The spinner is hidden only by the
        // prepared listener.
        if (playUrl != null) {
            Log.w(TAG, "initPlayer videoView =" + videoView);
            videoView.setVideoPath(playUrl);
            mediaController = new MediaController(this);
            videoView.setMediaController(mediaController);
            start();
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    progress_live.setVisibility(View.GONE);
                }
            });
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {

                    Log.w(TAG, "initPlayer videoView =" + what + " extra=" + extra);

                    return false;
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    // Returning true marks the error as handled, so VideoView shows no dialog of
                    // its own and the completion listener is not called.
                    handler.sendEmptyMessageDelayed(0, 1000);
                    return true;
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // On completion the video is paused at its end rather than reset, so the last
                    // frame and the controls stay on screen.
                    pause(mediaPlayer);
                }
            });

        }

    }


    public void stop() {
        if (videoView != null)
            videoView.stopPlayback();
    }

    public void start() {
        if (videoView != null)
            videoView.start();
    }

    /**
     * mediaController is non-null here because initPlay creates it before the completion listener
     * is registered. Seeking to getDuration keeps the position at the end; for example, a 60000 ms
     * clip stays at 60000.
     */
    public void pause(MediaPlayer mediaPlayer) {
        if (videoView != null)
            videoView.pause();
        mediaController.show();
        videoView.seekTo(mediaPlayer.getDuration());
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        Log.w(TAG, "onPointerCaptureChanged");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the projection service, drops a pending failure message before nulling the
        // handler, then stops playback.
        MediaProjectionHelper.getInstance().stopService(this);
        handler.removeMessages(0);
        handler = null;
        stop();
    }

    //录屏授权的结果码，未授权时点击截屏会重新启动录屏服务
    private int resultScreenCode = 100;
    //存储空间权限
    private boolean resultSaveCode = false;

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // Any activity result is handled as the screen-capture grant and is also passed to
        // createVirtualDisplay.
        super.onActivityResult(requestCode, resultCode, data);
        //将返回的状态码存储一份，下次再次被调用的时候赋值之前的值
        resultScreenCode = resultCode;
        MediaProjectionHelper.getInstance().createVirtualDisplay(requestCode, resultCode, data,true,true);
        // From Android M on, capture is deferred to onRequestPermissionsResult. Earlier versions
        // capture immediately, since storage access is granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,};
            requestPermissions(mPermissionList, REQUEST_CODE);
            return;
        }
        resultSaveCode = true;
        MediaProjectionHelper.getInstance().capture(new com.elvalio.service.ScreenCaptureCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                super.onSuccess(bitmap);
                Log.e(TAG, "ScreenCapture onSuccess");
                saveSreenshot(bitmap);
            }

            @Override
            public void onFail() {
                super.onFail();
                Log.e(TAG, "ScreenCapture onFail");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE) {
            // Only the first pair is checked. A denial clears resultSaveCode, so the next tap
            // restarts the screen-capture request.
            if (permissions.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                resultSaveCode = true;
                MediaProjectionHelper.getInstance().capture(new com.elvalio.service.ScreenCaptureCallback() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        super.onSuccess(bitmap);
                        saveSreenshot(bitmap);
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                        Log.e(TAG, "ScreenCapture onFail");
                    }
                });
            } else {
                resultSaveCode = false;
            }
        }

    }

    /**
     * bitmap保存为PNG文件
     */
    private void saveSreenshot(Bitmap bitmap) {
        File screenshotFile = null;
        // A null bitmap writes nothing and shows no toast.
        if (null != bitmap) {
            try {
                // Overwrites any existing file at the name FileImageUtil returns.
                File file = new File(FileImageUtil.getScreenShotsName(getApplicationContext()));
                if (!file.exists()) {
                    file.createNewFile();
                }
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                }
                // Has the media scanner index the PNG so gallery apps list it.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
                sendBroadcast(intent);
                screenshotFile = file;
            } catch (FileNotFoundException fe) {
                fe.printStackTrace();
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }
        // Shown only after a complete save; an IOException above leaves screenshotFile null.
        if (screenshotFile != null)
            Toast.makeText(getApplication(), getString(R.string.image_save_success, screenshotFile.getAbsolutePath()), Toast.LENGTH_LONG).show();
    }


}

/*
 * Plays a device's live stream through PlayerManager on an IjkVideoView, lets the user switch
 * between the entity's first and second live URLs, and saves screenshots. The VoListInfoEntity
 * passed as "liveEntity" supplies the URL list. Player state callbacks toggle the spinner and wait
 * text, and a player error posts a delayed message that reports the device as offline and leaves
 * the screen. Screenshots need two grants in order: a screen-capture result stored by
 * onActivityResult, then storage permission on Android M and later. After both, captured bitmaps
 * go to saveSreenshot.
 */
package com.elvalio;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.entity.VoListInfoEntity;
import com.elvalio.manager.PlayerManager;
import com.elvalio.media.IjkVideoView;
import com.elvalio.service.ScreenCaptureCallback;
import com.elvalio.utils.FileImageUtil;
import com.elvalio.utils.MediaProjectionHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/****
 * 视频播放
 */
public class PlayVideoActivity extends Activity implements PlayerManager.PlayerStateListener {
    /**
     * Request code for the storage permission request; onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    public static final int REQUEST_CODE = 10001;
    private static final String TAG = "PlayVideoActivity";
    /**
     * Current stream address. It is replaced from the entity's URL list when that list is
     * non-empty; otherwise it is handed to initPlay as initialised.
     */
    String url = "rtmp://203.0.113.2:1935/livetv/cctv1";

    private IjkVideoView videoView;
    private VoListInfoEntity voListInfoEntity;
    private TextView video_title;
    private PlayerManager player;
    private ProgressBar progress_live;
    private TextView wait_text;
    /**
     * False while the first URL (index 0) plays, true while the second (index 1) plays.
     */
    private boolean oneOrTwo = false;
    /**
     * Receives only the delayed message posted by onError. Any message hides the loading views,
     * shows a device-offline toast and leaves the screen.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            progress_live.setVisibility(View.GONE);
            wait_text.setVisibility(View.GONE);
            Toast.makeText(PlayVideoActivity.this, "设备已离线！", Toast.LENGTH_LONG).show();
            onBackPressed();
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        voListInfoEntity = (VoListInfoEntity) getIntent().getSerializableExtra("liveEntity");
        initView();
    }

    private void initView() {
        videoView = findViewById(R.id.ijkVideoView);
        progress_live = findViewById(R.id.progress_live);
        wait_text = findViewById(R.id.wait_text);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only pauses before finishing; the player is fully stopped in onDestroy.
                pause();
                finish();
            }
        });
        ImageView showScreen = findViewById(R.id.show_screen);
        showScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures directly only after both grants. The field starts at 100, which is not
                // RESULT_OK, so the first tap goes through startService to ask for screen-capture
                // access.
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
                    MediaProjectionHelper.getInstance().startService(PlayVideoActivity.this);
                }
            }
        });
        findViewById(R.id.change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //在实景(第一个地址)与热成像(第二个地址)之间切换
                if (oneOrTwo) {
                    if (voListInfoEntity.getLiveUrlList().length > 0) {
                        url = voListInfoEntity.getLiveUrlList()[0];
                        // An empty entry aborts the switch before the flag changes, so the current
                        // stream keeps playing.
                        if (TextUtils.isEmpty(url)) {
                            Toast.makeText(PlayVideoActivity.this, "没有实景数据", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        oneOrTwo = false;
                    }
                } else {
                    if (voListInfoEntity.getLiveUrlList().length > 1) {
                        url = voListInfoEntity.getLiveUrlList()[1];
                        if (TextUtils.isEmpty(url)) {
                            Toast.makeText(PlayVideoActivity.this, "没有热成像数据", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        oneOrTwo = true;
                    }
                }
                // Also reached when the list is too short to switch; in that case the flag is
                // unchanged and the current url is simply played again.
                wait_text.setVisibility(View.VISIBLE);
                initPlay(url);
            }
        });
        // Starts on the first URL and falls back to the second when the first is empty. For
        // example, {"", "b"} plays "b" with oneOrTwo set to true. An empty list leaves url as
        // initialised.
        if (voListInfoEntity.getLiveUrlList().length > 0) {
            url = voListInfoEntity.getLiveUrlList()[0];
            oneOrTwo = false;
            if (TextUtils.isEmpty(url) && voListInfoEntity.getLiveUrlList().length > 1) {
                url = voListInfoEntity.getLiveUrlList()[1];
                oneOrTwo = true;
            }
        }
        initPlay(url);
    }

    /**
     * A null url shows an address-error toast and leaves the spinner visible. Each call fetches
     * PlayerManager again and re-registers this activity as its listener before play.
     */
    private void initPlay(String playUrl) {
        progress_live.setVisibility(View.VISIBLE);
        if (playUrl != null) {
            Log.w(TAG, "initPlayer videoView =" + videoView);
            player = PlayerManager.getInstance(this, videoView);
            player.setScaleType("wrapContent");
            player.setPlayerStateListener(this);
            player.play(playUrl);
        } else {
            Toast.makeText(this, "直播地址错误", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onComplete() {
        Log.w(TAG, "onComplete");
    }

    @Override
    public void onError() {
        Log.w(TAG, "onError");
        // Defers the offline handling by 1000 ms; onDestroy removes this message if the screen
        // closes first.
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onLoading() {
        // Buffering shows the spinner again; onPlay hides it once frames arrive.
        progress_live.setVisibility(View.VISIBLE);
        Log.w(TAG, "onLoading");
    }

    @Override
    public void onPlay() {
        Log.w(TAG, "onPlay");
        // Also hides the wait text that the change button shows while switching streams.
        progress_live.setVisibility(View.GONE);
        wait_text.setVisibility(View.GONE);
    }


    public void stop() {
        if (player != null)
            player.stop();
    }

    public void start() {
        if (player != null)
            player.start();
    }

    public void pause() {
        if (player != null)
            player.pause();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        Log.w(TAG, "onPointerCaptureChanged");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the projection service started for screenshots and drops any pending offline
        // message before nulling the handler, then stops the player.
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
        // Any activity result is handled here as the screen-capture grant; the stored code decides
        // whether later taps capture directly.
        super.onActivityResult(requestCode, resultCode, data);
        //将返回的状态码存储一份，下次再次被调用的时候赋值之前的值
        resultScreenCode = resultCode;
        MediaProjectionHelper.getInstance().createVirtualDisplay(requestCode, resultCode, data,true,true);
        // On Android M and later, the first capture waits for the storage permission result. Older
        // versions grant that permission at install, so capture starts right away.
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
            // Only the first permission and result pair is checked. A denial clears
            // resultSaveCode, so the next screenshot tap asks for screen-capture access again.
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
        // Stays null unless every write step succeeds; it decides whether the success toast
        // appears.
        File screenshotFile = null;
        // A null bitmap writes nothing and shows no toast.
        if (null != bitmap) {
            try {
                // The file name comes from FileImageUtil, and an existing file is overwritten by
                // the stream below.
                File file = new File(FileImageUtil.getScreenShotsName(getApplicationContext()));
                if (!file.exists()) {
                    file.createNewFile();
                }
                // Try-with-resources closes the stream even if compress or flush throws.
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                }
                // Asks the media scanner to index the new file so it appears in gallery apps.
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
        // An IOException above leaves screenshotFile null, so the toast with the absolute path
        // only follows a complete save.
        if (screenshotFile != null)
            Toast.makeText(getApplication(), getString(R.string.image_save_success, screenshotFile.getAbsolutePath()), Toast.LENGTH_LONG).show();
    }

}

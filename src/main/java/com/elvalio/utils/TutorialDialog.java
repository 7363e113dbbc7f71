/*
 * Shows a video in a dialog. Playback starts from the given URI as soon as the dialog is built,
 * and a dismiss listener stops it, so the video ends however the dialog is closed.
 */
package com.elvalio.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.elvalio.R;

/**
 * 教学视频对话框：打开即播放，关闭时停止
 */
public class TutorialDialog extends Dialog {

    public TutorialDialog(Context context, Uri uri) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_tutorial);
        final VideoView videoView = findViewById(R.id.tutorial_video);
        videoView.setMediaController(new MediaController(context));
        videoView.setVideoURI(uri);
        videoView.start();
        findViewById(R.id.page_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Stopping playback here, rather than in the close-button handler, covers every path that
        // dismisses the dialog and not only the close button.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                videoView.stopPlayback();
            }
        });
    }
}

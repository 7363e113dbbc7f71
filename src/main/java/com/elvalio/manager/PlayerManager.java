/*
 * Wraps one IjkVideoView and turns its MediaPlayer callbacks into four listener events: onLoading
 * when play begins or buffering starts, onPlay when prepared or buffering ends, and onError and
 * onComplete. Each callback reads the listener field when it fires, so the listener can be set or
 * replaced at any time, and events are dropped while it is null. getInstance builds a new manager
 * on every call, so a second manager on the same view replaces the first one's callbacks.
 */
package com.elvalio.manager;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.ViewGroup;

import com.elvalio.media.IjkVideoView;

/**
 * 直播播放控制：在 IjkVideoView 上播放地址，并把加载、播放、结束、出错告诉监听者
 */
public class PlayerManager {

    public interface PlayerStateListener {
        void onComplete();

        void onError();

        void onLoading();

        void onPlay();
    }

    private final IjkVideoView videoView;
    private PlayerStateListener playerStateListener;

    private PlayerManager(IjkVideoView videoView) {
        this.videoView = videoView;
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (playerStateListener != null)
                    playerStateListener.onPlay();
            }
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (playerStateListener != null) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
                        playerStateListener.onLoading();
                    else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
                        playerStateListener.onPlay();
                }
                // Returning false reports the info event as not handled by this listener.
                return false;
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (playerStateListener != null)
                    playerStateListener.onError();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and the completion listener is not called for it.
                return true;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (playerStateListener != null)
                    playerStateListener.onComplete();
            }
        });
    }

    /**
     * Each call returns a new manager bound to the given view, not a shared instance.
     */
    public static PlayerManager getInstance(Activity activity, IjkVideoView videoView) {
        return new PlayerManager(videoView);
    }

    /** "wrapContent" 按视频原始大小居中显示，其余铺满 */
    public void setScaleType(String scaleType) {
        // The view must already have layout params, for example from being inflated inside a
        // parent, or params is null here.
        ViewGroup.LayoutParams params = videoView.getLayoutParams();
        // For example, "wrapContent" sets both width and height to WRAP_CONTENT; any other value,
        // including null, sets MATCH_PARENT.
        int size = "wrapContent".equals(scaleType) ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = size;
        params.height = size;
        videoView.setLayoutParams(params);
    }

    public void setPlayerStateListener(PlayerStateListener playerStateListener) {
        this.playerStateListener = playerStateListener;
    }

    public void play(String url) {
        // onLoading fires before the path is set, so the caller's loading state shows before any
        // buffering event arrives.
        if (playerStateListener != null)
            playerStateListener.onLoading();
        videoView.setVideoPath(url);
        videoView.start();
    }

    public void start() {
        videoView.start();
    }

    public void pause() {
        videoView.pause();
    }

    /**
     * stopPlayback releases the player, so play must be called again with a URL to resume.
     */
    public void stop() {
        videoView.stopPlayback();
    }
}

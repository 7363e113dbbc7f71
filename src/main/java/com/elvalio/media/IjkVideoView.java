/*
 * A plain VideoView subclass with the two constructors needed for creation in code and from XML;
 * PlayerManager attaches all of its playback callbacks.
 */
package com.elvalio.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 直播画面，使用 Android 自带的媒体播放器（VideoView）播放；由 PlayerManager 控制
 */
public class IjkVideoView extends VideoView {

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * One playback video with its URL and its start and stop times, which are formatted to text on
 * demand.
 */
package com.elvalio.entity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 回看视频
 */
public class ReviewEntity implements Serializable {

    String url;

    /*****开始、结束时间（毫秒）********/
    long startTime;

    long stopTime;

    public String getUrl() {
        return url;
    }

    /**
     * A new SimpleDateFormat is built per call and uses the default locale and time zone, so a
     * pattern such as HH:mm gives local hour and minute.
     */
    public String getStartTime(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(startTime));
    }

    public String getStopTime(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(stopTime));
    }
}

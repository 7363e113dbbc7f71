/*
 * Holds one shared date-time pattern, from year down to seconds.
 */
package com.elvalio.utils;

public class TimeUtils {

    /** 回看视频起止时间的显示格式 */
    public static final String formatType = "yyyy-MM-dd HH:mm:ss";
}

/*
 * One video terminal with its serial code, online flag and live stream URL array; the adapters
 * read the code and the flag for each row.
 */
package com.elvalio.entity;

import java.io.Serializable;

/**
 * 视频终端信息
 */
public class VoListInfoEntity implements Serializable {

    String snCode;

    /*****是否在线********/
    boolean liveFlag;

    /*****直播地址：实景、热成像********/
    String[] liveUrlList;

    public String getSnCode() {
        return snCode;
    }

    public boolean isLiveFlag() {
        return liveFlag;
    }

    public String[] getLiveUrlList() {
        return liveUrlList;
    }
}

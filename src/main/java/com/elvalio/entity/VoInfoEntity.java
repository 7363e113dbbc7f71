/*
 * Plain holder for a live video URL, one VoListInfoEntity and a list of them, read and written
 * only through its getters and setters.
 */
package com.elvalio.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频信息集合
 */
public class VoInfoEntity {

    /*****直播视频URL********/
    String liveUrl;

    VoListInfoEntity infoVo;

    /**
     * Empty rather than null from construction; setList swaps in the caller's list reference.
     */
    List<VoListInfoEntity> list = new ArrayList<>();
    public String getLiveUrl() {
        return liveUrl;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public VoListInfoEntity getInfoVo() {
        return infoVo;
    }

    public void setInfoVo(VoListInfoEntity infoVo) {
        this.infoVo = infoVo;
    }

    public List<VoListInfoEntity> getList() {
        return list;
    }

    public void setList(List<VoListInfoEntity> list) {
        this.list = list;
    }
}

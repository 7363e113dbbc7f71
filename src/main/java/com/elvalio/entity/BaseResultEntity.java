/*
 * Holds the parts of one result as plain fields behind getters and setters: a live video URL, a
 * single VoListInfoEntity, a list of them, an EmpEntity and a token string.
 */
package com.elvalio.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 返回数据集合
 */
public class BaseResultEntity {

    /*****直播视频URL********/
    String liveUrl;

    VoListInfoEntity infoVo;

    /**
     * Starts as an empty list, so getInfoVoList returns non-null until setInfoVoList is given
     * null; the setter keeps the caller's list reference.
     */
    List<VoListInfoEntity> infoVoList = new ArrayList<>();

    EmpEntity employee;

    String token;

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

    public List<VoListInfoEntity> getInfoVoList() {
        return infoVoList;
    }

    public void setInfoVoList(List<VoListInfoEntity> infoVoList) {
        this.infoVoList = infoVoList;
    }

    public EmpEntity getEmployee() {
        return employee;
    }

    public void setEmployee(EmpEntity employee) {
        this.employee = employee;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

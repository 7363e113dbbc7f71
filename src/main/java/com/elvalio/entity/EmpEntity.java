/*
 * Employee data from login; VoReviewInfoManager copies the token onto it from the server reply.
 */
package com.elvalio.entity;

import java.io.Serializable;

/**
 * 登录员工信息
 */
public class EmpEntity implements Serializable {

    String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

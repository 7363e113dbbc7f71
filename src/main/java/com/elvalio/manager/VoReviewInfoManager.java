/*
 * Sits between the screens and LWNewsARestServer. Each method forwards a request, takes the data
 * out of the BaseDto reply and hands it to a DataTravellerCallback. Failures pass their FailReason
 * through unchanged. The three terminal-list calls share listCallback, which takes the list out of
 * a VoInfoEntity. The singleton keeps no state of its own, so the caller must pass the token on
 * every call.
 */
package com.elvalio.manager;

import com.elvalio.entity.BaseResultEntity;
import com.elvalio.entity.EmpEntity;
import com.elvalio.entity.ReviewInfoEntity;
import com.elvalio.entity.VoInfoEntity;
import com.elvalio.entity.VoListInfoEntity;
import com.elvalio.restful.DataTravellerCallback;
import com.elvalio.restful.FailReason;
import com.elvalio.restful.LWNewsARestServer;
import com.elvalio.restful.ServerCallback;
import com.elvalio.restful.dto.BaseDto;

import java.util.List;

import retrofit2.Response;

/**
 * 视频终端与回看数据：调用平台服务，只把数据实体交给界面
 */
public class VoReviewInfoManager {
    private static VoReviewInfoManager instance;

    private VoReviewInfoManager() {
    }

    public static VoReviewInfoManager getInstance() {
        if (instance == null)
            instance = new VoReviewInfoManager();
        return instance;
    }

    // 登录，返回带令牌的员工信息
    public void login(String username, String password, final DataTravellerCallback<EmpEntity> callback) {
        LWNewsARestServer.getInstance().login(username, password, new ServerCallback<BaseDto<BaseResultEntity>>() {
            @Override
            public void success(Response<BaseDto<BaseResultEntity>> response) {
                // Precondition: a success reply carries a body with data and an employee;
                // otherwise a NullPointerException is thrown here.
                BaseResultEntity result = response.body().getData();
                EmpEntity employee = result.getEmployee();
                // The token comes beside the employee in the result, so it is copied onto the
                // employee and callers read both from one object.
                employee.setToken(result.getToken());
                callback.onSuccess(employee);
            }

            @Override
            public void failure(FailReason failReason) {
                callback.onFail(failReason);
            }
        });
    }

    //获取所有终端列表
    public void getAllInfoList(String token, DataTravellerCallback<List<VoListInfoEntity>> callback) {
        LWNewsARestServer.getInstance().getAllInfoList(token, listCallback(callback));
    }

    //获取所有视频终端列表
    public void getVoListInfoList(String token, DataTravellerCallback<List<VoListInfoEntity>> callback) {
        LWNewsARestServer.getInstance().getVoListInfoList(token, listCallback(callback));
    }

    //获取所有回看终端列表
    public void getReviewListInfoList(String token, DataTravellerCallback<List<VoListInfoEntity>> callback) {
        LWNewsARestServer.getInstance().getReviewListInfoList(token, listCallback(callback));
    }

    //获取单个终端某一通道的回看列表
    public void getReviewListInfo(String token, String snCode, String ch, int pageIndex, int pageSize,
                                  final DataTravellerCallback<ReviewInfoEntity> callback) {
        LWNewsARestServer.getInstance().getReviewListInfo(token, snCode, ch, pageIndex, pageSize,
                new ServerCallback<BaseDto<ReviewInfoEntity>>() {
                    @Override
                    public void success(Response<BaseDto<ReviewInfoEntity>> response) {
                        // The whole page entity is passed on, so callers get the page index and
                        // page count along with the videos.
                        callback.onSuccess(response.body().getData());
                    }

                    @Override
                    public void failure(FailReason failReason) {
                        callback.onFail(failReason);
                    }
                });
    }

    //修改登录密码
    public void changePassword(String token, String oldPassword, String newPassword, final DataTravellerCallback callback) {
        // The reply is typed as a raw BaseDto and handed over whole, so the callback receives the
        // status code and message instead of a data entity.
        LWNewsARestServer.getInstance().changePassword(token, oldPassword, newPassword, new ServerCallback<BaseDto>() {
            @Override
            public void success(Response<BaseDto> response) {
                callback.onSuccess(response.body());
            }

            @Override
            public void failure(FailReason failReason) {
                callback.onFail(failReason);
            }
        });
    }

    /**
     * Builds one callback for the three list endpoints, which all reply with a VoInfoEntity around
     * the list; for example, the data's getList from a getVoListInfoList reply becomes the
     * callback's argument.
     */
    private ServerCallback<BaseDto<VoInfoEntity>> listCallback(final DataTravellerCallback<List<VoListInfoEntity>> callback) {
        return new ServerCallback<BaseDto<VoInfoEntity>>() {
            @Override
            public void success(Response<BaseDto<VoInfoEntity>> response) {
                callback.onSuccess(response.body().getData().getList());
            }

            @Override
            public void failure(FailReason failReason) {
                callback.onFail(failReason);
            }
        };
    }
}

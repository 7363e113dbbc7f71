/*
 * Declares the admin video service endpoints as a Retrofit interface. Retrofit turns each method
 * into a Call, and Gson parses the body into a BaseDto wrapping the named entity. Login posts the
 * user name and password as form fields. Every other endpoint sends a token as a query or form
 * field. Each path joins INTERFACE_PREFIX_ADMIN with a suffix and is resolved against the base URL
 * set in the Retrofit builder.
 */
package com.elvalio.restful;

import com.elvalio.entity.BaseResultEntity;
import com.elvalio.entity.ReviewInfoEntity;
import com.elvalio.entity.VoInfoEntity;
import com.elvalio.restful.dto.BaseDto;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit.create implements this interface at runtime, so these annotations alone define each
 * request's method, path and parameters.
 */
public interface LWNewsARestApi {

    String INTERFACE_PREFIX = "appApi/video";
    /**
     * Has no leading slash, so Retrofit appends each path to the base URL's own path instead of
     * replacing it; a base URL ending in /x/ plus this prefix and /login gives
     * /x/admin/video/api/login.
     */
    String INTERFACE_PREFIX_ADMIN = "admin/video/api";


    // 登录
    @FormUrlEncoded
    @POST(INTERFACE_PREFIX_ADMIN + "/login")
    Call<BaseDto<BaseResultEntity>> login(@Field("username") String username,
                                          @Field("password") String password);

    //获取所有终端列表
    @GET(INTERFACE_PREFIX_ADMIN + "/list")
    Call<BaseDto<VoInfoEntity>> getAllInfoList(@Query("token") String token);

    //获取所有视频终端列表
    @GET(INTERFACE_PREFIX_ADMIN + "/live/list")
    Call<BaseDto<VoInfoEntity>> getVoListInfoList(@Query("token") String token);

    //获取单个视频终端详情信息
    @GET(INTERFACE_PREFIX_ADMIN + "/live/detail")
    Call<BaseDto<VoInfoEntity>> getVoListInfo(@Query("token") String token, @Query("snCode") String snCode);

    //获取所有回看终端列表
    @GET(INTERFACE_PREFIX_ADMIN + "/review/list")
    Call<BaseDto<VoInfoEntity>> getReviewListInfoList(@Query("token") String token);

    //获取单个终端某天的回看列表
    @GET(INTERFACE_PREFIX_ADMIN + "/review/detail")
    Call<BaseDto<ReviewInfoEntity>> getReviewListInfo(@Query("token") String token,
                                                      @Query("snCode") String snCode, @Query("ch") String ch,
                                                      @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    //获取回看视频列表
    @GET(INTERFACE_PREFIX_ADMIN + "/review/detail/video")
    Call<BaseDto<ReviewInfoEntity>> getReviewVoListInfoList(@Query("token") String token,
                                                      @Query("snCode") String snCode, @Query("id") int id);

    //修改登录密码
    @FormUrlEncoded
    @POST(INTERFACE_PREFIX_ADMIN + "/changePassword")
    Call<BaseDto> changePassword(@Field("token") String token,
                                       @Field("oldPassword") String oldPassword, @Field("newPassword") String newPassword);
}

/*
 * Wraps the Retrofit endpoints in a lazily created singleton, so callers pass only arguments and a
 * Callback. The private constructor builds a nested holder with one OkHttpClient using 30-second
 * timeouts. The holder also builds a Retrofit instance aimed at the host from AppPreference, with
 * Gson parsing, and the generated API proxy. Each public method logs a line, builds the matching
 * Call and enqueues it. The request therefore runs off the calling thread, and its callback is
 * posted back to the main looper.
 */
package com.elvalio.restful;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elvalio.entity.BaseResultEntity;
import com.elvalio.entity.ReviewInfoEntity;
import com.elvalio.entity.VoInfoEntity;
import com.elvalio.manifest.AppPreference;
import com.elvalio.restful.dto.BaseDto;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LWNewsARestServer {
    private static final String TAG = "LWNewsARestServer";
    private static LWNewsARestServer instance;


    private LWNewsARestServer() {
        lwNewsAApi = new LWNewsAApi();

    }

    /**
     * Builds the server on the first call; the host is read during that construction and kept for
     * the life of the instance, so a later host change in AppPreference does not reach this
     * instance.
     */
    public static LWNewsARestServer getInstance() {
        if (instance == null)
            instance = new LWNewsARestServer();
        return instance;
    }

    private static class LWNewsAApi {
        /**
         * Connect, read and write each give up after 30 seconds; such a timeout reaches the
         * callback's onFailure rather than onResponse.
         */
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        /**
         * The callback executor posts each Retrofit callback to a Handler on the main looper, so
         * onResponse and onFailure run on the main thread; baseUrl throws if the host has a path
         * that does not end in a slash.
         */
        private Retrofit retrofit = new Retrofit.Builder().baseUrl(AppPreference.getHost()).
                addConverterFactory(GsonConverterFactory.create()).client(client)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post).build();
        /**
         * Retrofit.create returns a proxy that is built once here and shared by every request
         * method below.
         */
        private LWNewsARestApi lwNewsARestApi =
                retrofit.create(LWNewsARestApi.class);

        public LWNewsAApi() {

        }

        public LWNewsARestApi getRestApi() {
            return lwNewsARestApi;
        }
    }

    /**
     * Set once in the private constructor and never reassigned, so all calls share one client and
     * one Retrofit instance.
     */
    private LWNewsAApi lwNewsAApi;

    public void login(String username, String password, Callback<BaseDto<BaseResultEntity>> callback) {
        Log.w(TAG, "username =" + username);
        // Only the user name is logged; the password goes into the form body alone.
        lwNewsAApi.getRestApi().login(username, password).enqueue(callback);
    }

    //获取所有终端列表
    public void getAllInfoList(String token, Callback<BaseDto<VoInfoEntity>> callback) {
        Log.w(TAG, "getAllInfoList");
        lwNewsAApi.getRestApi().getAllInfoList(token).enqueue(callback);
    }

    //获取所有视频终端列表
    public void getVoListInfoList(String token, Callback<BaseDto<VoInfoEntity>> callback) {
        Log.w(TAG, "getVoListInfoList");
        lwNewsAApi.getRestApi().getVoListInfoList(token).enqueue(callback);
    }

    //获取单个视频终端详情信息
    public void getVoListInfo(String token, String snCode, Callback<BaseDto<VoInfoEntity>> callback) {
        Log.w(TAG, "snCode=" + snCode);
        lwNewsAApi.getRestApi().getVoListInfo(token, snCode).enqueue(callback);
    }


    //获取所有回看终端列表
    public void getReviewListInfoList(String token, Callback<BaseDto<VoInfoEntity>> callback) {
        Log.w(TAG, "getReviewListInfoList");
        lwNewsAApi.getRestApi().getReviewListInfoList(token).enqueue(callback);
    }

    //获取单个终端某天的回看列表
    public void getReviewListInfo(String token,
                                  String snCode, String ch,
                                  int pageIndex, int pageSize, Callback<BaseDto<ReviewInfoEntity>> callback) {
        Log.w(TAG, "snCode=" + snCode + " ch =" + ch + " pageIndex=" + pageIndex + " pageSize=" + pageSize);
        // pageIndex and pageSize pass through unchanged as query values; no range check happens on
        // this side.
        lwNewsAApi.getRestApi().getReviewListInfo(token, snCode, ch, pageIndex, pageSize).enqueue(callback);
    }

    //获取回看视频列表
    public void getReviewVoListInfoList(String token,
                                        String snCode, int id, Callback<BaseDto<ReviewInfoEntity>> callback) {
        Log.w(TAG, "getReviewVoListInfoList");
        lwNewsAApi.getRestApi().getReviewVoListInfoList(token, snCode, id).enqueue(callback);
    }

    //修改登录密码
    public void changePassword(String token, String oldPassword, String newPassword, Callback<BaseDto> callback) {
        Log.w(TAG, "changePassword");
        // Uses raw BaseDto, so the callback gets only the status and message fields, with no typed
        // entity.
        lwNewsAApi.getRestApi().changePassword(token, oldPassword, newPassword).enqueue(callback);
    }

}

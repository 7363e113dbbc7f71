/*
 * Adapts Retrofit's Callback to a two-outcome contract, routing every result to exactly one of the
 * subclass methods success or failure. A response goes to success only when it has a parsed body
 * whose status code equals SUCCESS. A body with another status, a missing body or a transport
 * error becomes a FailReason.
 */
package com.elvalio.restful;

import android.util.Log;

import com.elvalio.restful.dto.BaseDto;

import okhttp3.HttpUrl;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ServerCallback<T extends BaseDto> implements Callback<T> {

    private final String SUCCESS_STATUS = "SUCCESS";

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        HttpUrl url = response.raw().request().url();
        int code = response.raw().code();
        String message = response.raw().message();
        Log.w("ServerCallback", "onResponse url "+url.encodedPath() + " code "+ code + " message "+ message);
        if(response.body() != null){
            // The match is exact and case-sensitive; a non-2xx HTTP reply gives a null body in
            // Retrofit and falls to the else branch.
            if(SUCCESS_STATUS.equals(response.body().getStatusCode()))
                success(response);
            else {
                BaseDto baseDto = response.body();
                FailReason failReason = new FailReason(baseDto.getStatusCode(),
                    /*other fault status */baseDto.getMessage(),   null);
            failure(failReason);
            }
        }
        else
        {
            failure(new FailReason("-1","body为空", null));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
        // The code here is the throwable's hash code, not a server status, so it varies from one
        // exception to the next.
        FailReason failReason = new FailReason( throwable.hashCode()+"", throwable.getMessage(), throwable);
        Log.w("ServerCallback", "onResponse message "+throwable.getMessage()+" code "+throwable.hashCode());
        failure(failReason);
    }

    public abstract void success(Response<T> response);

    public abstract void failure(FailReason failReason);



}

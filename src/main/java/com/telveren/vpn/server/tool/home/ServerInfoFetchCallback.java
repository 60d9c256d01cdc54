/*
 * Handles the server-info request that HomeActivity sends when the VPN reports Connected. A 200
 * response with a body has its full text read into HelloApplication.remoteValue. A read error is
 * only printed, and a failed call leaves the old value in place.
 */
package com.telveren.vpn.server.tool.home;

import com.telveren.vpn.server.tool.app.HelloApplication;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.ResponseBody;

public final class ServerInfoFetchCallback implements Callback<ResponseBody> {
    @Override
    public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            if (HttpURLConnection.HTTP_OK == response.raw().code()) {
                ResponseBody body = response.body();
                if (null != body) {
                    HelloApplication.instance.remoteValue = body.string();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Failures are ignored, so remoteValue keeps whatever the last successful fetch stored.
     */
    @Override
    public final void onFailure(Call<ResponseBody> call, Throwable t) {

    }
}

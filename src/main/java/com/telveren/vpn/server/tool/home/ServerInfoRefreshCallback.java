/*
 * Handles the server-info request that HomeActivity sends when the VPN reports Stopped. The steps
 * match ServerInfoFetchCallback: a 200 response with a body replaces HelloApplication.remoteValue
 * with the body text. A read error is only printed.
 */
package com.telveren.vpn.server.tool.home;

import com.telveren.vpn.server.tool.app.HelloApplication;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.ResponseBody;

public final class ServerInfoRefreshCallback implements Callback<ResponseBody> {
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
     * A failed call changes nothing, leaving remoteValue as the last successful response set it.
     */
    @Override
    public final void onFailure(Call<ResponseBody> call, Throwable t) {

    }
}

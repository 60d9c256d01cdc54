/*
 * Tests the app against the local backend: the info fetched at start and again after a connect tap
 * lands in app.remoteValue, the path to home stores ClkType and posts a report carrying the
 * package, the version and a "jon" key, and a 500 answer leaves remoteValue as it was.
 */
package com.telveren.vpn.server.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.telveren.vpn.server.tool.home.HomeActivity;
import com.telveren.vpn.server.tool.home.ServerInfoFetchCallback;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import api.ApiClient;
import backend.BackendServer;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import util.JsonUtils;
import util.Prefs;

public class BackendTest extends AppTest {

    @Test
    public void startAndConnectFetchInfoAndSplashAndHomeTalkToBackend() {
        // The start-up fetch fills remoteValue by itself; the test waits for it before parsing.
        waitFor(() -> !app.remoteValue.isEmpty(), 5000);
        JsonObject info = JsonUtils.parse(app.remoteValue).getAsJsonObject();
        // Over loopback the returned ip must be 127.0.0.1.
        assertEquals("127.0.0.1", info.get("ip").getAsString());

        // Reports already received are counted so the one from this home visit is found by its
        // index, whatever came before.
        int reports = BackendServer.received.size();
        HomeActivity home = home();
        assertEquals("organic", Prefs.getString("ClkType"));
        waitFor(() -> BackendServer.received.size() > reports, 5000);
        JsonObject report = JsonUtils.parse(BackendServer.received.get(reports)).getAsJsonObject();
        assertEquals(app.getPackageName(), report.get("package").getAsString());
        assertEquals("1.0", report.get("version").getAsString());
        assertTrue(report.has("jon"));

        // Cleared so that the wait below proves a fresh fetch followed the connect tap.
        app.remoteValue = "";
        home.topButton.performClick();
        VpnHost.deliver();
        waitFor(() -> !app.remoteValue.isEmpty(), 5000);
    }

    @Test
    public void serverErrorLeavesRemoteValue() throws Exception {
        waitFor(() -> !app.remoteValue.isEmpty(), 5000);
        BackendServer.errorCode = 500;
        // A known value that the error answer must not overwrite.
        app.remoteValue = "before";
        CountDownLatch answered = new CountDownLatch(1);
        ServerInfoFetchCallback callback = new ServerInfoFetchCallback();
        // The wrapper forwards to the app's callback and counts down only on a response; Retrofit
        // delivers a 500 through onResponse, not onFailure.
        ApiClient.getInstance().fetchInfo(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                callback.onResponse(call, response);
                answered.countDown();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
        // No response within five seconds fails the test; a failure callback never releases the
        // latch.
        assertTrue(answered.await(5, TimeUnit.SECONDS));
        assertEquals("before", app.remoteValue);
    }
}

/*
 * Callback for posted reports that passes nothing on. A non-2xx answer or a transport failure is
 * logged together with the JSON that was sent, and any body is closed.
 */
package api;

import android.util.Log;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Answer to a posted JSON report: a refusal or failure is logged with what was sent. */
public class JsonCallback implements Callback<ResponseBody> {

    public final JsonObject sent;

    public JsonCallback(JsonObject sent) {
        this.sent = sent;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (!response.isSuccessful()) {
            Log.w("JsonCallback", "report answered " + response.code() + ": " + sent);
        }
        ResponseBody body = response.body();
        // Retrofit gives a body only for a successful answer; closing it releases the connection.
        if (body != null) {
            body.close();
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        Log.w("JsonCallback", "report failed: " + sent, t);
    }
}

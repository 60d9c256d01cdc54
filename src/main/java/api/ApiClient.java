/*
 * Builds one shared Retrofit service on the first getInstance call, reading the base address only
 * then. Every call sends the application's user agent as the User-Agent header, and
 * requestClickType posts baseParams as JSON. The calls return raw OkHttp response bodies, which
 * the receiver must close.
 */
package api;

import android.content.pm.PackageManager;

import com.google.gson.JsonObject;
import com.telveren.vpn.server.tool.R;
import com.telveren.vpn.server.tool.app.HelloApplication;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Client of the app's backend. The address is the string resource api_base_url unless the system
 * property "api.base.url" is set.
 */
public class ApiClient {

    /** Backend calls; "info" and "click" are relative to the base address. */
    public interface Service {
        /**
         * Paths without a leading slash are resolved against the base address.
         */
        @GET("info")
        Call<ResponseBody> info(@HeaderMap Map<String, String> headers);

        @POST("click")
        Call<ResponseBody> clickType(@Body RequestBody body, @HeaderMap Map<String, String> headers);

        /**
         * post takes its address per call, resolved against the base address when it is relative.
         */
        @POST
        Call<ResponseBody> post(@Url String path, @Body RequestBody body, @HeaderMap Map<String, String> headers);
    }

    /**
     * getInstance creates it on first use, under the class lock.
     */
    private static ApiClient client;

    public final Service service;

    public ApiClient(String baseUrl) {
        // Retrofit's builder rejects a base address that does not end in a slash, so both the
        // resource and the property need one.
        service = new Retrofit.Builder().baseUrl(baseUrl).build().create(Service.class);
    }

    /**
     * Synchronized so that two threads cannot each build a client.
     */
    public static synchronized ApiClient getInstance() {
        if (client == null) {
            client = new ApiClient(baseUrl());
        }
        return client;
    }

    /** The backend address: the "api.base.url" system property, else R.string.api_base_url. */
    public static String baseUrl() {
        String url = System.getProperty("api.base.url");
        // HelloApplication.instance must already be set unless the property is.
        return url != null ? url : HelloApplication.instance.getString(R.string.api_base_url);
    }

    /** Asks the backend for the caller's info (address, user agent); not yet enqueued. */
    public static Call<ResponseBody> requestRemote() {
        return getInstance().service.info(headers());
    }

    /** Same info request as requestRemote, enqueued. */
    public void fetchInfo(Callback<ResponseBody> callback) {
        service.info(headers()).enqueue(callback);
    }

    /** Posts baseParams and asks which click type this install has; the body is the type. */
    public void requestClickType(Callback<ResponseBody> callback) {
        // Params are read when the call is made, so device info or a referrer that is stored later
        // is missing from earlier calls.
        RequestBody body = RequestBody.create(baseParams().toString(), MediaType.get("application/json"));
        service.clickType(body, headers()).enqueue(callback);
    }

    /** App and device params; the device info and referrer are what DeviceInfoLoader and InstallReferrerListener stored. */
    public static JsonObject baseParams() {
        HelloApplication app = HelloApplication.instance;
        JsonObject json = new JsonObject();
        json.addProperty("package", app.getPackageName());
        // Stays empty when the package can't be found, so the version field is always present.
        String version = "";
        try {
            version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        json.addProperty("version", version);
        json.addProperty("android_id", util.Prefs.getString("Device_Android_Id"));
        json.addProperty("model", util.Prefs.getString("Device_Model"));
        json.addProperty("os_version", util.Prefs.getString("Device_Os_Version"));
        json.addProperty("locale", util.Prefs.getString("Device_Locale"));
        json.addProperty("referrer", util.Prefs.getString("Install_Referrer"));
        json.addProperty("user_agent", app.userAgent);
        return json;
    }

    public static HashMap<String, String> headers() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent", HelloApplication.instance.userAgent);
        return headers;
    }
}

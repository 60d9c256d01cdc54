/*
 * Sets up process-wide state when the app starts. Shared preferences, the install-referrer
 * connection, activity tracking and ad setup run on every start. The object store, user agent,
 * remote request, polling timer and device-info thread run only when AppState.shouldInitialize
 * allows it. The nested tracker keeps a list of open activities and a started-minus-stopped count,
 * and other code reads the resulting public flags through the static instance. The store is opened
 * from a model byte array built by hand and is then published through InfoStore.store and
 * InfoStore.box, so those hold nothing until onCreate has passed that step.
 */
package com.telveren.vpn.server.tool.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import api.ApiClient;

import core.AdsManager;

import c9.i_2;
import c9.m_2;

import com.google.android.gms.ads.AdActivity;
import com.telveren.vpn.server.tool.home.HomeActivity;
import com.telveren.vpn.server.tool.info.InfoEntity;
import com.telveren.vpn.server.tool.info.InfoEntityInfo;
import com.telveren.vpn.server.tool.info.InfoStore;
import com.telveren.vpn.server.tool.start.StartActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import io.objectbox.BoxStore;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import l6.l_2;

import launch.ActivityLauncher;

import okhttp3.ResponseBody;

import com.android.installreferrer.api.InstallReferrerClient;

import app.hello.AutoStopTask;
import app.hello.DeviceInfoLoader;
import app.hello.InstallReferrerListener;
import app.hello.RemoteConfigCallback;

import u7.d_2;

import util.AppState;
import util.Prefs;

public class HelloApplication extends Application {

    /**
     * Assigned at the start of onCreate, so it is null until the system has created the
     * application object.
     */
    public static HelloApplication instance;

    public Timer timer;

    /**
     * Created once in onCreate and scheduled on timer every 2000 ms.
     */
    public AutoStopTask pollTask;

    public long lastStartTime;

    public InstallReferrerClient referrerClient;

    /**
     * While true, the first activity start after a time with no started activities launches
     * StartActivity.
     */
    public boolean showStartAd = true;

    /**
     * Set to true each time the tracker launches StartActivity; nothing in this class clears it.
     */
    public boolean startAdShown = false;

    public boolean inForeground = true;

    /**
     * Cleared when the last tracked activity is destroyed.
     */
    public boolean vpnConnected = false;

    /**
     * Holds every created activity except StartActivity and AdActivity, so those two never count
     * toward the tracker's size checks.
     */
    public final ArrayList activities =  new ArrayList<Activity>();

    /**
     * Incremented on each activity start and decremented on each stop, so it is zero only while no
     * activity of the app is started.
     */
    public int startedCount = 0;

    public boolean stopVpnAfterTest = true;

    public int statusMode = 0;

    /**
     * True only while startedCount is zero.
     */
    public boolean inBackground = false;

    public boolean remoteLoaded = false;

    /**
     * Filled with the response body of the remote request when the server answers with code 200;
     * stays empty on failure or on a null body.
     */
    public String remoteValue = "";

    /**
     * Read once in onCreate from a WebView that exists only for that purpose.
     */
    public String userAgent = "";

    public boolean debugMode = false;

    public long launchTime = 0L;

    public String lastError = "";

    public final String defaultValue;

    // Keeps the list of open activities and shows the start screen when the app comes back to the foreground
    public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        /**
         * Start and ad screens are left out so the list holds only the app's own content screens.
         */
        @Override
        public final void onActivityCreated(final Activity activity, final Bundle bundle) {
            if (!(activity instanceof StartActivity) && !(activity instanceof AdActivity)) {
                activities.add(activity);
            }
        }

        @Override
        public final void onActivityDestroyed(final Activity activity) {
            if (!(activity instanceof StartActivity) && !(activity instanceof AdActivity)) {
                activities.remove(activity);
            }
            // When the list empties, ads are released and the connection and foreground flags
            // return to their start values. Start and ad screens are never in the list, so
            // destroying one of them while the list is already empty runs this reset again.
            if (activities.size() == 0) {
                AdsManager.release();
                vpnConnected = false;
                inForeground = true;
            }
        }

        @Override
        public final void onActivityPaused(final Activity activity) {
        }

        @Override
        public final void onActivityResumed(final Activity activity) {

        }

        @Override
        public final void onActivitySaveInstanceState(final Activity activity, final Bundle bundle) {
        }

        @Override
        public final void onActivityStarted(final Activity activity) {
            startedCount++;
            // Any start while tracked activities exist clears inForeground and resets
            // lastStartTime to zero.
            if ((activities.size() > 0)) {
                inForeground = false;
                lastStartTime = 0L;
            }
            // A count of 1 means nothing else was started, so the app is returning. For example,
            // going home brings the count to 0 and reopening brings it to 1, which launches
            // StartActivity unless the started activity is StartActivity or an AdActivity itself.
            if (startedCount == 1) {
                inBackground = false;
                if (showStartAd) {
                    if (!(activity instanceof StartActivity) && !(activity instanceof AdActivity)) {
                        startAdShown = true;
                        final Intent intent = new Intent(getApplicationContext(), StartActivity.class);
                        // The launch uses the application context, which has no task of its own,
                        // so the new-task flag is required.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            }
        }

        @Override
        public final void onActivityStopped(final Activity activity) {
            startedCount--;
            if (startedCount == 0) {
                inBackground = true;
            }
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;
        Context context = getApplicationContext();
        SharedPreferences preferences = Prefs.preferences;
        // The preferences and the editor are created only when not already set, and both must
        // exist before the Prefs.putBoolean call below.
        if (preferences == null) {
            Prefs.preferences = context.getSharedPreferences("HelloSharePrefer", 0);
        }
        if (Prefs.editor == null) {
            Prefs.editor = Prefs.preferences.edit();
        }
        referrerClient = InstallReferrerClient.newBuilder(this).build();
        // The referrer connection runs asynchronously and reports its result to
        // InstallReferrerListener.
        referrerClient.startConnection(new InstallReferrerListener(this));
        d_2.e(this);
        // The callbacks are registered before any activity exists, so the first start is counted.
        registerActivityLifecycleCallbacks(new ActivityTracker());
        AdsManager.init(this, new ActivityLauncher(HomeActivity.class));
        Prefs.putBoolean("Relax_Random_Load", true);
        // When AppState.shouldInitialize returns false, InfoStore, userAgent, remoteValue and the
        // timer all stay unset.
        if (AppState.shouldInitialize(this)) {
            // Builds the flat-buffer model that describes InfoEntity for the object store
            ia.d_2 modelBuilder = new ia.d_2();
            modelBuilder.c = 1;
            modelBuilder.d = 2589327825750856066L;
            modelBuilder.e = 0;
            modelBuilder.f = 0L;
            modelBuilder.g = 0;
            modelBuilder.h = 0L;
            ia.d_2.a_2 entity = modelBuilder.new a_2();
            entity.b();
            // The entity's id pair repeats modelBuilder.c and modelBuilder.d, so the single entity
            // carries the same pair the model records as its last entity.
            entity.d = 1;
            entity.e = 2589327825750856066L;
            entity.b();
            entity.g = 10;
            entity.h = 2652176615686031485L;
            entity.f = 1;
            // Each property gets a name and a type code, then an id pair. The ids run from 1 to 10
            // in order; entity.g is set to 10, and entity.h repeats the value given to the tenth
            // property, infoBoolean.
            ia.d_2.b_2 idProperty = entity.c("id", 6);
            idProperty.a(1, 5870351507366413803L);
            // The finished flag is checked before the flag field is set, so an already closed
            // property throws instead of being changed. The same check guards both time
            // properties.
            if (idProperty.e) {
                throw new IllegalStateException("Already finished");
            }
            idProperty.f = 1;
            entity.c("infoName", 9).a(2, 8463686277309981779L);
            entity.c("infoJson", 9).a(3, 1681648909052068371L);
            ia.d_2.b_2 createTimeProperty = entity.c("infoCreateTime", 6);
            createTimeProperty.a(4, 1207223139241647342L);
            if (createTimeProperty.e) {
                throw new IllegalStateException("Already finished");
            }
            createTimeProperty.f = 2;
            entity.c("infoRetry", 5).a(5, 6927315351651535338L);
            ia.d_2.b_2 updateTimeProperty = entity.c("infoUpdateTime", 6);
            updateTimeProperty.a(6, 2240787591456427073L);
            if (updateTimeProperty.e) {
                throw new IllegalStateException("Already finished");
            }
            updateTimeProperty.f = 2;
            entity.c("infoInt1", 5).a(7, 8289126222470165087L);
            entity.c("infoFloat1", 7).a(8, 1743308255603391432L);
            entity.c("infoDouble1", 8).a(9, 4961473055409505172L);
            entity.c("infoBoolean", 1).a(10, 2652176615686031485L);
            entity.b();
            entity.a();
            entity.j = true;
            ja.b_2 buffer = modelBuilder.a;
            // The name, the property list and the relation list are written before the entity
            // table is started at k(7), because the table refers to their offsets.
            int nameOffset = buffer.e(entity.a);
            int propertiesOffset = modelBuilder.a(entity.b);
            ArrayList relations = entity.c;
            int relationsOffset;
            // With no relations the offset stays 0, and slot 4 is left out of the entity table
            // below.
            if (relations.isEmpty()) {
                relationsOffset = 0;
            } else {
                relationsOffset = modelBuilder.a(relations);
            }
            buffer.k(7);
            buffer.b(1, nameOffset);
            buffer.b(2, propertiesOffset);
            if (relationsOffset != 0) {
                buffer.b(4, relationsOffset);
            }
            Integer entityId = entity.d;
            // Each id pair is written only when its Integer is non-null. All of them are set
            // above, so slots 0, 3 and 5 are all written.
            if (entityId != null && entity.e != null) {
                buffer.d(0, ac.b_2.f(buffer, entityId.intValue(), entity.e));
            }
            Integer lastPropertyId = entity.g;
            if (lastPropertyId != null) {
                buffer.d(3, ac.b_2.f(buffer, lastPropertyId.intValue(), entity.h));
            }
            Integer entityFlags = entity.f;
            if (entityFlags != null) {
                buffer.a(5, entityFlags.intValue());
            }
            ArrayList entityOffsets = modelBuilder.b;
            // The finished entity's offset is appended to the model's entity list, which is then
            // written as a single vector.
            entityOffsets.add(Integer.valueOf(buffer.f()));
            int modelNameOffset = buffer.e("default");
            int entitiesOffset = modelBuilder.a(entityOffsets);
            buffer.k(9);
            buffer.b(1, modelNameOffset);
            buffer.a(0, 2);
            boolean nested = buffer.l;
            buffer.h(8, 0);
            buffer.a.putLong(buffer.b -= 8, 1L);
            buffer.j(2);
            buffer.b(3, entitiesOffset);
            Integer lastEntityId = modelBuilder.c;
            // These checks pass for zero too: lastIndexId and lastRelationId are 0, not null, so
            // slots 5 and 7 are written with 0.
            if (lastEntityId != null) {
                buffer.d(4, ac.b_2.f(buffer, lastEntityId.intValue(), modelBuilder.d));
            }
            Integer lastIndexId = modelBuilder.e;
            if (lastIndexId != null) {
                buffer.d(5, ac.b_2.f(buffer, lastIndexId.intValue(), modelBuilder.f));
            }
            Integer lastRelationId = modelBuilder.g;
            if (lastRelationId != null) {
                buffer.d(7, ac.b_2.f(buffer, lastRelationId.intValue(), modelBuilder.h));
            }
            int rootOffset = buffer.f();
            buffer.h(buffer.c, 4);
            buffer.h(4, 0);
            int relativeOffset = buffer.g() - rootOffset + 4;
            buffer.a.putInt(buffer.b -= 4, relativeOffset);
            ((Buffer) buffer.a).position(buffer.b);
            buffer.g = true;
            byte[] model = buffer.i();
            // The store builder is created from the finished model bytes and given InfoEntity's
            // entity info.
            ia.b_2 storeBuilder = new ia.b_2(model);
            storeBuilder.e.add(InfoEntityInfo.entityInfo);
            // Resolves the application context and files directory the store lives in
            Context appContext = getApplicationContext();
            if (appContext == null) {
                throw new NullPointerException("Context may not be null");
            }
            Object contextObject;
            try {
                // Both context calls go through reflection, so a context whose class lacks either
                // method fails here with a RuntimeException.
                contextObject = appContext.getClass().getMethod("getApplicationContext").invoke(appContext);
            } catch (Exception e) {
                throw new RuntimeException("context must be a valid Android Context", e);
            }
            storeBuilder.d = contextObject;
            File filesDir;
            try {
                Method getFilesDir = appContext.getClass().getMethod("getFilesDir");
                filesDir = (File) getFilesDir.invoke(appContext);
                // A null files dir is retried exactly once; a second null reaches the
                // IllegalStateException below.
                if (filesDir == null) {
                    System.err.println("getFilesDir() returned null - retrying once...");
                    filesDir = (File) getFilesDir.invoke(appContext);
                }
            } catch (Exception e) {
                throw new RuntimeException("Could not init with given Android context (must be sub class of android.content.Context)",
                        e);
            }
            if (filesDir == null) {
                throw new IllegalStateException("Android files dir is null");
            }
            if (!filesDir.exists()) {
                throw new IllegalStateException("Android files dir does not exist");
            }
            String storeName = "objectbox";
            File baseDir = new File(filesDir, "objectbox");
            // mkdir creates no parent folders, and success is judged by exists() afterwards, so a
            // folder made by anyone in between also counts.
            if (!baseDir.exists()) {
                baseDir.mkdir();
                if (!baseDir.exists()) {
                    String message = "Could not init Android base dir at " + baseDir.getAbsolutePath();
                    throw new RuntimeException(message);
                }
            }
            if (!baseDir.isDirectory()) {
                String message = "Android base dir is not a dir: " + baseDir.getAbsolutePath();
                throw new RuntimeException(message);
            }
            // A directory already set on the builder is kept. Otherwise the store goes in a
            // subfolder of baseDir named by the builder's name or, when that is unset,
            // "objectbox", giving files/objectbox/objectbox.
            if (storeBuilder.b == null) {
                String customName = storeBuilder.c;
                if (customName != null) {
                    storeName = customName;
                }
                storeBuilder.c = storeName;
                storeBuilder.b = new File(baseDir, storeName);
            }
            BoxStore store = new BoxStore(storeBuilder);
            InfoStore.store = store;
            ia.a_2 box = (ia.a_2) store.B.get(InfoEntity.class);
            // The box map is read once without a lock and again under its lock, so two threads
            // racing here end up sharing one box instead of each storing its own.
            if (box == null) {
                // A class the store does not know is rejected before any box is made.
                if (!store.w.containsKey(InfoEntity.class)) {
                    String message = String.valueOf(InfoEntity.class)
                            + " is not a known entity. Please add it and trigger generation again.";
                    throw new IllegalArgumentException(message);
                }
                ConcurrentHashMap boxes = store.B;
                synchronized (boxes) {
                    box = (ia.a_2) store.B.get(InfoEntity.class);
                    if (box == null) {
                        box = new ia.a_2<>(store);
                        store.B.put(InfoEntity.class, box);
                    }
                }
            }
            InfoStore.box = box;
            WebView webView = new WebView(instance);
            WebSettings webseting = webView.getSettings();
            userAgent = webseting.getUserAgentString();
            webView.destroy();
            d_2 app = d_2.b();
            app.a();
            c9.d_2 remoteConfig = ((m_2) app.d.a(m_2.class)).c();
            i_2.a_2 builder = new i_2.a_2();
            builder.a = 3600L;
            i_2 configSettings = new i_2(builder);
            l_2.c(new c9.a_2(remoteConfig, configSettings), remoteConfig.c);
            remoteConfig.c();
            remoteConfig.a().d(new RemoteConfigCallback(this, remoteConfig));
            // The request is asynchronous, and a failure is ignored, leaving remoteValue as it
            // was.
            ApiClient.requestRemote().enqueue(new Callback<ResponseBody>() {
                @Override
                public final void onFailure(Call<ResponseBody> call, Throwable t) {
                }

                @Override
                public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Only an exact 200 is accepted, so a 204, for example, leaves remoteValue
                        // unchanged. Reading the body as a string can throw IOException, which is
                        // printed and then swallowed.
                        if (response.raw().code() == 200) {
                            ResponseBody value = response.body();
                            if (value != null) {
                                remoteValue = value.string();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            // The timer and the task are created only when unset. The task runs at once and then
            // every 2000 ms.
            if (timer == null) {
                timer = new Timer();
            }
            if (pollTask == null) {
                pollTask = new AutoStopTask(this);
            }
            timer.schedule(pollTask, 0, 2000);
            DeviceInfoLoader deviceInfoLoader = new DeviceInfoLoader(this, instance);
            // Device info loads on its own thread so onCreate does not wait for it.
            Thread thread = new Thread(deviceInfoLoader);
            thread.start();
        }
    }

    /**
     * defaultValue is final, so it must be assigned here, and it is always the empty string.
     */
    public HelloApplication() {
        defaultValue = "";
    }
}

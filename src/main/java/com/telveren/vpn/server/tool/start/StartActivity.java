/*
 * Runs the launch screen. It starts ad setup and a remote configuration fetch, then animates
 * progress while a 500 ms timer task decides when to leave. Once the fetch callback runs, its JSON
 * values are copied into Prefs, the Start ad is loaded, and more ads are queued after a click-type
 * request. The timer task never touches views; it posts codes to progressHandler, whose
 * ProgressMessageHandler updates the bar and either shows an ad or goes home. onResume restarts
 * the animation and the tick count, and onPause stops both.
 */
package com.telveren.vpn.server.tool.start;

import a5.r;
import a5.s2_2;
import a5.t2_2;
import a5.u2_2;
import a5.v2_2;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import c9.i_2;
import c9.m_2;

import com.google.android.gms.internal.ads.bs;
import com.google.android.gms.internal.ads.k90;
import com.google.android.gms.internal.ads.l00;
import com.google.android.gms.internal.ads.sq;
import com.google.android.gms.internal.ads.t90;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telveren.vpn.server.tool.R;
import com.telveren.vpn.server.tool.app.HelloApplication;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import l6.l_2;

import okhttp3.ResponseBody;

import base.BaseActivity;

import ads.AdConfig;
import ads.AdRequest;
import api.ApiClient;
import util.Prefs;
import splash.ProgressUpdateListener;
import splash.StartAdListener;
import util.JsonUtils;

public class StartActivity extends BaseActivity {
    public static final int DEFAULT_INDEX = 0;

    public LinearProgressIndicator progressBar;
    public TextView progressText;
    public int progress;
    public ValueAnimator progressAnimator;
    public Timer timer;
    public TimerTask progressTask;
    /**
     * When true past the 6 second mark, each tick posts 10 and sends the screen home;
     * startProgressAnimation resets it to false.
     */
    public boolean limitReached = false;
    /**
     * Counted by the timer task in 500 ms steps rather than read from a clock, and reset to 0 by
     * each startProgressAnimation.
     */
    public int elapsedMillis;
    /**
     * Created on the thread that builds the activity, so messages posted from the Timer's own
     * thread are handled back there.
     */
    public final Handler progressHandler = new Handler(new ProgressMessageHandler(this));

    @Override
    public void onClick(View view) {}

    @Override
    public void onResume() {
        // Each resume restarts the count from zero, so time spent paused doesn't count toward the
        // 20 second limit.
        super.onResume();
        startProgressAnimation();
        HelloApplication.instance.startAdShown = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops both progress sources, so no new exit code is posted while the activity is
        // hidden.
        stopTimers();
        if (progressAnimator != null) progressAnimator.cancel();
    }

    @Override
    public int getLayoutId() {
        return R.layout.start_activity_layout;
    }

    @Override
    public void initViews() {
        ImageView iconView = findViewById(R.id.start_icon);
        progressBar = findViewById(R.id.start_progress);
        progressText = findViewById(R.id.start_text_progress);

        // 初始化移动广告 SDK
        InitCallback initCallback = new InitCallback();
        v2_2 adsSettings = v2_2.c();
        boolean startInit = false;
        // Under the lock on field a, the callback is queued if flag c is already set; otherwise
        // b() is called if flag d is set; otherwise this call sets c, queues the callback and runs
        // the setup below itself.
        synchronized (adsSettings.a) {
            if (adsSettings.c) {
                adsSettings.b.add(initCallback);
            } else if (adsSettings.d) {
                adsSettings.b();
            } else {
                adsSettings.c = true;
                adsSettings.b.add(initCallback);
                startInit = true;
            }
        }
        // Because c is set under the first lock, only one caller reaches this block, which then
        // runs under the lock on field e.
        if (startInit) {
            synchronized (adsSettings.e) {
                try {
                    adsSettings.a(this);
                    adsSettings.f.s2(new u2_2(adsSettings));
                    adsSettings.f.g3(new l00());
                } catch (RemoteException e) {
                    t90.h("MobileAdsSettingManager initialization failed", e);
                }
                sq.b(this);
                // The work goes to one of two executors when both flags checked for that branch
                // are true; otherwise it runs on this thread.
                if ((Boolean) bs.a.d() && (Boolean) r.d.c.a(sq.A8)) {
                    t90.b("Initializing on bg thread");
                    k90.a.execute(new s2_2(adsSettings, this));
                } else if ((Boolean) bs.b.d() && (Boolean) r.d.c.a(sq.A8)) {
                    k90.b.execute(new t2_2(adsSettings, this));
                } else {
                    t90.b("Initializing on calling thread");
                    adsSettings.e(this);
                }
            }
        }

        // 拉取远程配置，最小拉取间隔 3600 秒
        u7.d_2 firebaseApp = u7.d_2.b();
        firebaseApp.a();
        c9.d_2 remoteConfig = ((m_2) firebaseApp.d.a(m_2.class)).c();
        i_2.a_2 settingsBuilder = new i_2.a_2();
        settingsBuilder.a = 3600L;
        i_2 configSettings = new i_2(settingsBuilder);
        l_2.c(new c9.a_2(remoteConfig, configSettings), remoteConfig.c);
        remoteConfig.c();
        // Everything that depends on remote values sits in this callback, so ad loading and the
        // click-type request start only when it runs; its task argument is never read.
        remoteConfig.a().b(this, (l6.d_2<Boolean>) task -> {
            String strHello = remoteConfig.b("hello_config_v113");
            JsonObject hello = JsonUtils.parse(strHello).getAsJsonObject();
            // Each ad section is saved as its JSON text, and every key read here must be present
            // as an object for getAsJsonObject to return it.
            Prefs.putString("Start_Inters_Entity", hello.get("start_inters").getAsJsonObject().toString());
            Prefs.putString("Connect_Inters_Entity", hello.get("connect_inters").getAsJsonObject().toString());
            Prefs.putString("Scan_Inters_Entity", hello.get("scan_inters").getAsJsonObject().toString());
            Prefs.putString("Chose_Back_Inters_Entity111", hello.get("chose_back_inters").getAsJsonObject().toString());
            Prefs.putString("Chose_In_Inters_Entity111", hello.get("chose_in_inters").getAsJsonObject().toString());
            Prefs.putString("Backup_Inters_Entity", hello.get("backup_inters").getAsJsonObject().toString());
            Prefs.putString("Main_local_Entity", hello.get("main_local").getAsJsonObject().toString());
            Prefs.putString("Result_local_Entity", hello.get("result_local").getAsJsonObject().toString());
            Prefs.putString("Chose_local_Entity", hello.get("chose_local").getAsJsonObject().toString());
            Prefs.putString("Scan_local_Entity", hello.get("scan_local").getAsJsonObject().toString());
            Prefs.putString("Connect_local_Entity", hello.get("connect_local").getAsJsonObject().toString());

            JsonObject totalNum = hello.get("total_num").getAsJsonObject();
            // The integer counts are widened into long preferences, while the speed, auto and info
            // switches are stored as strings.
            Prefs.putLong("Max_Total_Show", totalNum.get("hi_show").getAsInt());
            Prefs.putLong("Max_Total_Click", totalNum.get("hi_click").getAsInt());
            Prefs.putString("Hi_Can_Speed", totalNum.get("hi_speed").getAsString());
            Prefs.putString("Relax_Auto_Stop", totalNum.get("hi_auto").getAsString());
            Prefs.putLong("Relax_Auto_Stop_Time", totalNum.get("hi_auto_time").getAsInt());
            Prefs.putLong("Relax_Auto_Stop_Num", totalNum.get("hi_auto_num").getAsInt());
            Prefs.putString("Hi_Can_Info", totalNum.get("hi_info").getAsString());
            Prefs.putString("Hi_Can_Info_Imp", totalNum.get("hi_info_imp").getAsString());
            Prefs.putLong("Hi_Can_Info_Num", totalNum.get("hi_info_num").getAsInt());

            adManager.reset();
            AdConfig config = JsonUtils.getAdConfig("Start");
            // The timer task polls this Start ad with cache.isLoaded to choose between codes 20,
            // 30 and 10.
            adManager.load(this, config);
            adManager.listener = new StartAdListener(this);

            String strRelax = remoteConfig.b("hello_relax_list");
            JsonObject relaxObj = JsonUtils.parse(strRelax).getAsJsonObject();
            // The whole list is saved on every launch, but one server is copied into the
            // Relax_Current keys only while Relax_Random_Load is true, and that flag is then
            // cleared, so later launches keep the first pick.
            Prefs.putString("Relax_List", relaxObj.toString());
            JsonArray relaxList = relaxObj.getAsJsonArray("relax_list");
            int size = relaxList.size();
            // relax_list must hold at least one entry, since nextInt rejects a bound of 0; with 5
            // entries, rand falls between 0 and 4.
            int rand = new Random().nextInt(size);
            if (Prefs.getBoolean("Relax_Random_Load", true)) {
                JsonObject item = relaxList.get(rand).getAsJsonObject();
                Prefs.putString("Relax_Current_Name", item.get("name").getAsString());
                Prefs.putInt("Relax_Current_Type", item.get("type").getAsInt());
                Prefs.putString("Relax_Current_Host", item.get("host").getAsString());
                Prefs.putString("Relax_Current_Pwd", item.get("pwd").getAsString());
                Prefs.putString("Relax_Current_Proto", item.get("proto").getAsString());
                Prefs.putInt("Relax_Current_port_start", item.get("port_start").getAsInt());
                Prefs.putInt("Relax_Current_port_end", item.get("port_end").getAsInt());
                Prefs.putBoolean("Relax_Random_Load", false);
            }
            ApiClient.getInstance().requestClickType(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // runOnUiThread keeps the Prefs write and the ad loads on the main thread,
                    // whatever thread delivers the response.
                    runOnUiThread(() -> {
                        try {
                            // Only an HTTP 200 with a body updates ClkType; other codes keep the
                            // stored value, yet the loads below still run.
                            if (response.raw().code() == 200 && response.body() != null) {
                                Prefs.putString("ClkType", response.body().string());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        adManager.load(StartActivity.this, JsonUtils.getAdConfig("Backup"));
                        AdRequest request = JsonUtils.getAdRequest("MainLocal");
                        request.preload = true;
                        nativeAds.load(StartActivity.this, request);
                        adManager.load(StartActivity.this, JsonUtils.getAdConfig("ChoseIn111"));
                    });
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {}
            });
        });
        // The animation starts at once without waiting for the fetch; a non-null progressTask
        // keeps a later call from scheduling a second task.
        startProgressAnimation();
    }

    /**
     * Resets the counters and restarts the 0 to 95 animation over 5.5 s. It schedules the 500 ms
     * task only when none exists, so calling it twice without stopTimers in between keeps a single
     * task but zeroes its count.
     */
    public void startProgressAnimation() {
        progress = 0;
        elapsedMillis = 0;
        limitReached = false;
        if (progressAnimator == null) {
            progressAnimator = ValueAnimator.ofInt(0, 95);
        }
        progressAnimator.setDuration(5500L);
        // Clearing listeners first keeps a reused animator from gaining an extra
        // ProgressUpdateListener on each resume.
        progressAnimator.removeAllUpdateListeners();
        progressAnimator.addUpdateListener(new ProgressUpdateListener(this));
        progressAnimator.start();
        if (timer == null) {
            timer = new Timer();
        }
        if (progressTask == null) {
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    // The count rises before any check, so the first tick, which runs at once,
                    // sees 500 and the twelfth sees 6000.
                    elapsedMillis += 500;
                    boolean isLimited = Prefs.getBoolean("Max_Total_Limit", false) || Prefs.getBoolean("Start_Fun_Limit", false);
                    // With either limit flag set, ticks before 6000 return, and every tick from
                    // 6000 on reaches the final post of 10, so the screen leaves after about 6
                    // seconds with no ad.
                    if (isLimited) {
                        if (elapsedMillis < 6000) return;
                    } else {
                        // Past 6000, the label steps from 96 to 99 on fixed ticks. Each tick also
                        // posts 10 if limitReached is true, or 20 once the Start ad is loaded,
                        // until the handler's stopTimers ends further posts.
                        if (elapsedMillis > 6000) {
                            if (elapsedMillis == 8000) {
                                progress = 96;
                                progressHandler.sendEmptyMessage(0);
                            }
                            if (elapsedMillis == 10000) {
                                progress = 97;
                                progressHandler.sendEmptyMessage(0);
                            }
                            if (elapsedMillis == 14000) {
                                progress = 98;
                                progressHandler.sendEmptyMessage(0);
                            }
                            if (elapsedMillis == 17000) {
                                progress = 99;
                                progressHandler.sendEmptyMessage(0);
                            }
                            if (limitReached) {
                                progressHandler.sendEmptyMessage(10);
                            }
                            if (adManager.cache.isLoaded("Start")) {
                                progressHandler.sendEmptyMessage(20);
                            }
                        }
                        // From 20000 on, the order is Start ad (20), then backup (30), then home
                        // (10); before that the tick just ends.
                        if (elapsedMillis < 20000) return;
                        if (adManager.cache.isLoaded("Start")) {
                            progressHandler.sendEmptyMessage(20);
                            return;
                        }
                        if (adManager.hasBackup("Start")) {
                            progressHandler.sendEmptyMessage(30);
                            return;
                        }
                    }
                    progressHandler.sendEmptyMessage(10);
                }
            };
            // A delay of 0 makes the first tick immediate; Timer spaces ticks with a fixed delay,
            // so they can drift later under load while the count still steps by 500.
            timer.schedule(progressTask, 0L, 500L);
        }
    }

    public void stopTimers() {
        if (timer != null) {
            // A cancelled Timer can't schedule again, so both fields are nulled for
            // startProgressAnimation to rebuild them.
            timer.cancel();
            timer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * With an empty body and no super call, pressing Back doesn't leave this screen.
     */
    public void onBackPressed() {}
}

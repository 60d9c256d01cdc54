/*
 * Lists relay entries read from the "Relax_List" preference next to a native ad, and ties leaving
 * the screen to a back ad. onResume resets the ad manager, shows the native ad and loads the
 * "ChoseBack111" ad. The system back key and the on-screen back button both reach handleBack,
 * which shows that ad when it is loaded and finishes in the ad's close callback, or finishes at
 * once when no ad is loaded.
 */
package com.telveren.vpn.server.tool.chose;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdConfig;
import ads.AdRequest;
import ads.BackCallback;

import util.JsonUtils;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.gson.JsonArray;
import com.telveren.vpn.server.tool.R;

import util.Prefs;

import java.util.ArrayList;

import base.BaseActivity;

import choselist.ChoseAdapter;
import choselist.ChoseCallback;
import choselist.ChoseItem;
import choselist.ItemListener;

public class ChoseActivity extends BaseActivity {

    public ChoseAdapter adapter;

    public static final int DEFAULT_CODE = 0;

    /**
     * Filled in initViews and passed to the adapter; stays empty when no list is stored.
     */
    public ArrayList relayItems;

    public RecyclerView recyclerView;

    public NativeAdView adView;

    public LinearLayout adHolder;

    @Override
    public final void onBackPressed() {
        handleBack();
    }

    /**
     * When the back ad is loaded but the screen is not resumed, neither the ad nor finish runs, so
     * the press has no effect and the screen stays open.
     */
    public final void handleBack() {
        if (adManager.isLoaded("ChoseBack111")) {
            BackCallback backCallback = new BackCallback() {
                @Override
                public final void onAdClosed() {
                    finish();
                }
            };
            // The ad is only shown while the screen is in the foreground
            if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                adManager.show(this, "ChoseBack111", backCallback);
            }
        } else {
            finish();
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.chose_activity_layout;
    }

    @Override
    public final void initViews() {
        recyclerView = findViewById(R.id.chose_recycle_view);
        findViewById(R.id.chose_back).setOnClickListener(this);
        adView = findViewById(R.id.local_root);
        adHolder = findViewById(R.id.local_root_holder);
        relayItems = new ArrayList<ChoseItem>();
        String list = Prefs.getString("Relax_List");
        if (!TextUtils.isEmpty(list)) {
            // The stored value must be a JSON object whose "relax_list" array holds entries with
            // name, type, host, pwd, proto, port_start and port_end. For example, an entry with
            // proto "udp", port_start 1000 and port_end 2000 gives a ChoseItem with those values.
            JsonArray array = JsonUtils.parse(list).getAsJsonObject().getAsJsonArray("relax_list");
            for (int i = 0; i < array.size(); i++) {
                ChoseItem item = new ChoseItem();
                item.name = array.get(i).getAsJsonObject().get("name").getAsString();
                item.type = array.get(i).getAsJsonObject().get("type").getAsInt();
                item.host = array.get(i).getAsJsonObject().get("host").getAsString();
                item.password = array.get(i).getAsJsonObject().get("pwd").getAsString();
                item.protocol = array.get(i).getAsJsonObject().get("proto").getAsString();
                item.portStart = array.get(i).getAsJsonObject().get("port_start").getAsInt();
                item.portEnd = array.get(i).getAsJsonObject().get("port_end").getAsInt();
                relayItems.add(item);
            }
            // The adapter and layout manager are attached only when a list was stored; with an
            // empty preference the RecyclerView has neither.
            adapter = new ChoseAdapter(this, relayItems);
            adapter.itemListener = new ItemListener() {
            };
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The manager is reset before the back-ad config is loaded further down, and handleBack
        // relies on that load through isLoaded.
        adManager.reset();
        AdRequest request = JsonUtils.getAdRequest("ChoseLocal");
        // Not a preload: the ad is shown here, and a new one is requested on each resume.
        request.preload = false;
        nativeAds.show(this, request, adView, adHolder);
        nativeAds.listener = new ChoseCallback(this);
        AdConfig config = JsonUtils.getAdConfig("ChoseBack111");
        adManager.load(this, config);
    }

    @Override
    public void onClick(View view) {
        if (R.id.chose_back == view.getId()) {
            handleBack();
        }
    }
}

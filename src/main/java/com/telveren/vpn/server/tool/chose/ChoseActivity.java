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

import common.JsonUtils;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.internal.measurement.e9_2;
import com.google.gson.JsonArray;
import com.telveren.vpn.server.tool.R;

import util.Prefs;

import java.util.ArrayList;

import base.BaseActivity;

import choselist.ChoseAdapter;
import choselist.ChoseCallback;
import choselist.ChoseItem;
import choselist.ItemListener;

/**
 * Lists the relay entries stored under "Relax_List" and shows an interstitial before leaving when
 * one is loaded.
 */
public class ChoseActivity extends BaseActivity {

    public ChoseAdapter adapter;

    public static final int DEFAULT_CODE = 0;

    public ArrayList relayItems;

    public RecyclerView recyclerView;

    public NativeAdView adView;

    public LinearLayout adHolder;

    @Override
    public final void onBackPressed() {
        handleBack();
    }

    public final void handleBack() {
        // With a loaded ad, the screen closes only from onAdClosed; if it is not resumed at that
        // moment, neither the ad nor finish() runs and back does nothing.
        if (interstitialAds.isLoaded("ChoseBack111")) {
            BackCallback backCallback = new BackCallback() {
                @Override
                public final void onAdClosed() {
                    finish();
                }
            };
            // The ad is only shown while the screen is in the foreground
            if (x.b == Lifecycle.State.RESUMED) {
                interstitialAds.show(this, "ChoseBack111", backCallback);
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
        // An empty or missing list leaves the RecyclerView without an adapter.
        if (!TextUtils.isEmpty(list)) {
            JsonArray array = (JsonArray) JsonUtils.parse(list).h().u.get("relax_list");
            // Each entry is read from the keys name, type, host, pwd, proto, port_start and
            // port_end; "pwd" fills password and "proto" fills protocol.
            for (int i = 0; i < array.size(); i++) {
                ChoseItem item = new ChoseItem();
                item.name = array.k(i).h().p("name").i();
                item.type = array.k(i).h().p("type").e();
                item.host = array.k(i).h().p("host").i();
                item.password = array.k(i).h().p("pwd").i();
                item.protocol = array.k(i).h().p("proto").i();
                item.portStart = array.k(i).h().p("port_start").e();
                item.portEnd = array.k(i).h().p("port_end").e();
                relayItems.add(item);
            }
            adapter = new ChoseAdapter(this, relayItems);
            adapter.itemListener = new ItemListener() {
            };
            recyclerView.setLayoutManager(new LinearLayoutManager(1));
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The interstitial is reset and loaded again on every resume, so coming back from the ad
        // prepares a fresh one for the next back press.
        interstitialAds.reset();
        AdRequest request = e9_2.j("ChoseLocal");
        // Auto refresh is off; a new native ad is requested on each resume instead.
        request.autoRefresh = false;
        nativeAds.load(this, request, adView, adHolder);
        nativeAds.listener = new ChoseCallback(this);
        AdConfig config = JsonUtils.getAdConfig("ChoseBack111");
        interstitialAds.load(this, config);
    }

    @Override
    public void onClick(View view) {
        // The on-screen back button takes the same path as the system back key.
        if (R.id.chose_back == view.getId()) {
            handleBack();
        }
    }
}

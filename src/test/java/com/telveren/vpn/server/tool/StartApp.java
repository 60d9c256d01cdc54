/*
 * Runs the app from launch to its home screen with the inherited launch and next helpers, printing
 * each screen it reaches and saving home as a PNG. The test acts only once, closing the ad before
 * it waits for home. print and collect walk each window's view tree depth-first and gather the
 * non-empty texts of shown TextViews.
 */
package com.telveren.vpn.server.tool;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdActivity;
import com.telveren.vpn.server.tool.home.HomeActivity;
import com.telveren.vpn.server.tool.start.StartActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: launches the app, lets the splash run, closes its ad as a user would,
 * prints each screen it reaches with its visible texts, and writes target/home.png of the home screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        StartActivity splash = launch().get();
        print(splash);
        Activity ad = next(AdActivity.class);
        print(ad);
        // The ad stub's back handling finishes the screen and reports the dismissal to the ad's
        // callback.
        ad.onBackPressed();
        HomeActivity home = next(HomeActivity.class);
        print(home);
        View root = home.getWindow().getDecorView();
        // Uses the decor view's laid-out size; a width or height of 0 would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws real pixels only because the class runs in Robolectric's NATIVE graphics mode.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/home.png");
    }

    static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("Screen " + activity.getClass().getSimpleName() + ":" + texts);
    }

    static void collect(View view, StringBuilder texts) {
        // isShown is false for a view when it or any ancestor is not visible, so a hidden subtree
        // is skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

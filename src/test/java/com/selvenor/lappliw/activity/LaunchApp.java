/*
 * Runs the manifest's launcher activity once under Robolectric. It uses a config server on the
 * port in system property config.port, 8090 by default, reached as the HTTPS proxy. It prints what
 * happened instead of asserting.
 */
package com.selvenor.lappliw.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app's start (README): the manifest's launcher, with the config API on -Dconfig.port as its proxy. */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // Must run before the activity starts, so the app's first call already uses this proxy and
        // trust store.
        WheelGreetActivityTest.proxyTo(Integer.parseInt(System.getProperty("config.port", "8090")));
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class comes from the launch intent and is cast to WheelGreetActivity, so a
        // different launcher class makes this line throw ClassCastException.
        WheelGreetActivity activity = (WheelGreetActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Returns on the first started activity, loaded URL or toast, or after 1500 rounds of
        // about 20 ms of real time each.
        WheelGreetActivityTest.awaitAnswer(activity);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // A started activity carries the chosen game URL; otherwise the launcher activity loaded a
        // page in its own WebView.
        if (opened != null) {
            System.out.println("Opened " + opened.getComponent().getClassName() + " with jogos_url " + opened.getStringExtra("jogos_url"));
        } else {
            System.out.println("Launcher WebView loaded " + shadowOf(activity.webView).getLastLoadedUrl());
        }
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    }
}

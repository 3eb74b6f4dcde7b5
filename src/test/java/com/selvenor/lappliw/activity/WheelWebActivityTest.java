package com.selvenor.lappliw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WheelWebActivityTest {

    @Test
    public void showsJogosUrlAndGoesBackInHistory() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WheelWebActivity.class)
                .putExtra("jogos_url", "https://game.example/play");
        WheelWebActivity activity = Robolectric.buildActivity(WheelWebActivity.class, intent).setup().get();
        assertEquals("https://game.example/play", shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertTrue(activity.webView.getSettings().getDomStorageEnabled());

        shadowOf(activity.webView).setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
    }
}

/*
 * Robolectric tests of the launcher flow. Each test builds WheelGreetActivity while a
 * MockWebServer acts as the HTTPS proxy: it first accepts a CONNECT tunnel, then answers the
 * config POST with a queued response. The tests advance the main looper's clock until the activity
 * reacts. They then check the posted device info, the hand-off to WheelWebActivity with its saved
 * URL, the demo-game fallback, toasts, back-key handling and the raw advertising-id binder call.
 */
package com.selvenor.lappliw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WheelGreetActivityTest {

    /**
     * Game URL in the config answer; tests expect it as the jogos_url extra and as the saved
     * preference.
     */
    static final String GAME = "https://game.example/play";
    /**
     * Code 0 with s "0": the tests expect this to load the demo game rather than open a game URL.
     */
    static final String DEMO_ANSWER = "{\"code\":0,\"data\":{\"s\":\"0\"}}";

    /**
     * JUnit creates one instance per test method, so each test gets a fresh server, shut down in
     * stopServer.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void serveConfigThroughProxy() throws Exception {
        server.start();
        proxyTo(server.getPort());
        // The true flag puts the server in tunnel-proxy mode: it answers CONNECT in plain text,
        // then switches to TLS using the default SSLContext. proxyTo must come first, because the
        // default context reads the key-store properties once, when it is first created.
        server.useHttps(SSLContext.getDefault().getSocketFactory(), true);
        // one tunnel: the app's client keeps the connection
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END));
    }

    // the app reaches the config API through a proxy here that holds the host's key
    static void proxyTo(int port) {
        // OkHttp's default ProxySelector honours these JVM-wide properties, so the app's HTTPS
        // calls go to this port.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        // The same file serves as key store and trust store: the server presents the host's key
        // and the client trusts it. These properties take effect only if the default SSLContext
        // has not been created yet in this JVM.
        for (String store : new String[] {"javax.net.ssl.trustStore", "javax.net.ssl.keyStore"}) {
            System.setProperty(store, "stubs/api-host.p12");
            System.setProperty(store + "Password", "api-host");
        }
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    // lets the main looper's clock run until the config answer has been handled
    static void awaitAnswer(WheelGreetActivity activity) throws InterruptedException {
        // Each round advances fake looper time by 10 ms and also sleeps 10 ms of real time. The
        // loop stops at the first started activity, loaded URL or toast.
        for (int i = 0; i < 1500 && shadowOf(activity).peekNextStartedActivity() == null
                && shadowOf(activity.webView).getLastLoadedUrl() == null && ShadowToast.getLatestToast() == null; i++) {
            // idleFor runs main-looper messages due within 10 ms, such as a posted callback; the
            // real sleep gives OkHttp's background thread time to fetch the answer.
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    private WheelGreetActivity startWithAnswer(MockResponse answer) throws InterruptedException {
        // Queued after the CONNECT response from serveConfigThroughProxy, so this answers the POST
        // that follows the tunnel.
        server.enqueue(answer);
        WheelGreetActivity activity = Robolectric.buildActivity(WheelGreetActivity.class).setup().get();
        awaitAnswer(activity);
        return activity;
    }

    private JsonObject postedInfo() throws Exception {
        // The first recorded request is the plain CONNECT that opened the tunnel to the config
        // host.
        assertEquals("CONNECT api-host.example:443 HTTP/1.1", server.takeRequest(1, TimeUnit.SECONDS).getRequestLine());
        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("POST /api/getAndConfig HTTP/1.1", request.getRequestLine());
        assertEquals("com.selvenor.lappliw", request.getHeader("packageName"));
        // The body is a URL-encoded form whose single field, info, holds a JSON object;
        // substring(5) skips the five characters of "info=".
        String form = URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
        assertTrue(form, form.startsWith("info="));
        return JsonParser.parseString(form.substring(5)).getAsJsonObject();
    }

    @Test
    public void gameAnswerSavesUrlAndOpensItInWheelWebActivity() throws Exception {
        // names unquoted and strings in single quotes: the answer is read leniently
        WheelGreetActivity activity = startWithAnswer(new MockResponse().setBody("{code:0,data:{s:'1',d:'" + GAME + "'}}"));

        // The posted info must carry the manufacturer reported by Robolectric's Build.
        JsonObject info = postedInfo();
        assertEquals(Build.MANUFACTURER, info.get("deviceManufacturer").getAsString());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WheelWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(GAME, intent.getStringExtra("jogos_url"));
        // The failure test writes this same key to check that a saved URL is reopened when the
        // call fails.
        assertEquals(GAME, activity.getSharedPreferences("wisps_data", 0).getString("user_wisps", ""));
        assertTrue(activity.isFinishing());

        // The started intent is fed into a real WheelWebActivity to check the whole hand-off.
        WheelWebActivity game = Robolectric.buildActivity(WheelWebActivity.class, intent).setup().get();
        assertEquals(GAME, shadowOf(game.webView).getLastLoadedUrl());
        assertTrue(game.webView.getSettings().getJavaScriptEnabled() && game.webView.getSettings().getDomStorageEnabled());
        // With faked history, back goes to the previous page instead of closing the game.
        shadowOf(game.webView).setCanGoBack(true);
        pressBack(game);
        assertEquals(1, shadowOf(game.webView).getGoBackInvocations());
    }

    @Test
    public void otherAnswersLoadTheDemoGame() throws Exception {
        // Each of these must fall back to the demo game: s "0", a nonzero code, an empty body,
        // HTML, cut-off JSON, mismatched brackets, and valid JSON followed by trailing text.
        for (String answer : new String[] {DEMO_ANSWER, "{code:1,data:{s:'1',d:'" + GAME + "'}}", "", "<html>Error</html>", "{code:0,", "{code:0]", DEMO_ANSWER + "<html>"}) {
            WheelGreetActivity activity = startWithAnswer(new MockResponse().setBody(answer));
            // The answer is only the failure message; the WebView must have loaded the activity's
            // own url field.
            assertEquals(answer, activity.url, shadowOf(activity.webView).getLastLoadedUrl());
            assertNull(answer, shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void failedCallShowsToastAndOpensSavedUrl() throws Exception {
        // A 500 status counts as a failed call; with no saved URL, the activity starts nothing.
        WheelGreetActivity activity = startWithAnswer(new MockResponse().setResponseCode(500));
        assertEquals("Connection Fail", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With the server down, the call fails at the network level rather than by status.
        server.shutdown();
        // commit writes synchronously, so the URL is saved before the new activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("wisps_data", 0).edit().putString("user_wisps", GAME).commit();
        // Cleared so that the check below sees this run's toast, not the earlier one.
        ShadowToast.reset();
        activity = Robolectric.buildActivity(WheelGreetActivity.class).setup().get();
        awaitAnswer(activity);
        assertEquals("Connection Fail", ShadowToast.getTextOfLatestToast());
        assertEquals(GAME, shadowOf(activity).getNextStartedActivity().getStringExtra("jogos_url"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finishedPageReplacesLogoAndHidesMenuButton() throws Exception {
        // Queued before setup so the call made during setup has an answer; the visibility checks
        // below run before any looper time passes.
        server.enqueue(new MockResponse().setBody(DEMO_ANSWER));
        WheelGreetActivity activity = Robolectric.buildActivity(WheelGreetActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.logoView.getVisibility());
        assertEquals(View.INVISIBLE, activity.webView.getVisibility());

        awaitAnswer(activity);
        // Called by hand because Robolectric's WebView loads no pages and never fires this itself.
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, activity.url);
        // Runs the message that GreetWebViewClient sent to the logo handler.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.logoView.getVisibility());
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        // After 1.5 s of looper time, the activity is expected to have loaded a javascript: URL
        // that defines setTop.
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().startsWith("javascript:function setTop()"));
    }

    @Test
    public void backAsksAgainBeforeClosingAndGoesBackInHistory() {
        WheelGreetActivity activity = Robolectric.buildActivity(WheelGreetActivity.class).setup().get();
        // The first back with no history only shows a toast; a second press closes the activity.
        pressBack(activity);
        assertEquals("Press Exit again", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        pressBack(activity);
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(WheelGreetActivity.class).setup().get();
        // With history, back goes to the previous page and does not count toward exiting.
        shadowOf(activity.webView).setCanGoBack(true);
        pressBack(activity);
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    private void pressBack(Activity activity) {
        // Both events are sent because WheelWebActivity acts on the down event, while the default
        // back handling acts on the up event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void advertisingIdIsReadFromPlayServicesWithoutClientLibrary() throws Exception {
        // The Play Store package must be installed, or the advertising-id lookup stops before it
        // binds.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // onServiceConnected then runs inside bindService itself, so the binder is already queued
        // before the ten-second wait begins.
        application.setBindServiceCallsOnServiceConnectedDirectly(true);
        Intent bind = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        // The fake service enforces the interface token and returns an id only for transaction
        // code 1, so a wrong token or code makes the gaid check fail.
        application.setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.google.android.gms", "Ads"), new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                reply.writeNoException();
                reply.writeString(code == 1 ? "test-gaid" : null);
                return true;
            }
        });

        startWithAnswer(new MockResponse().setBody(DEMO_ANSWER));
        assertEquals("test-gaid", postedInfo().get("gaid").getAsString());
    }
}

/*
 * When a page finishes loading, tells the owning WheelGreetActivity by sending message 0 to its
 * logoHandler; the tests expect this to hide the logo and show the WebView.
 */
package web;

import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvenor.lappliw.activity.WheelGreetActivity;

public class GreetWebViewClient extends WebViewClient {

    private final WheelGreetActivity activity;

    public GreetWebViewClient(WheelGreetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        ((Handler) activity.logoHandler).sendEmptyMessage(0);
    }
}

/*
 * Lazily created singleton, guarded by synchronization, that shares one OkHttpClient and one
 * Handler on the main looper so results can be posted to the UI thread.
 */
package http;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;

public class HttpManager {

    private static HttpManager instance;

    public OkHttpClient client = new OkHttpClient();
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }
}

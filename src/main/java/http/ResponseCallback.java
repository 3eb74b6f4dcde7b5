/*
 * Adapts OkHttp's background Callback to RequestCallback. Each outcome is posted to the main
 * thread through the manager's Handler. A non-2xx status is closed and rerouted through onFailure,
 * so callers see one failure path for network errors and error statuses alike.
 */
package http;

import java.io.IOException;

import callback.RequestCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ResponseCallback implements Callback {

    private final HttpManager manager;
    private final RequestCallback callback;
    public final int requestId;

    public ResponseCallback(HttpManager manager, RequestCallback callback, int requestId) {
        this.manager = manager;
        this.callback = callback;
        this.requestId = requestId;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        manager.mainHandler.post(new Runnable() {
            public void run() {
                callback.onFailure();
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            response.close();
            // The status text goes into the IOException, but RequestCallback.onFailure takes no
            // arguments, so the caller learns only that the call failed.
            onFailure(call, new IOException("HTTP " + response.code()));
            return;
        }
        // The body is read here on OkHttp's thread, because reading it on the main thread would do
        // network I/O there; string() also closes the response.
        final String body = response.body().string();
        manager.mainHandler.post(new Runnable() {
            public void run() {
                callback.onSuccess(body);
            }
        });
    }
}

/*
 * Pairs a PostRequest with the RequestCallback that receives its outcome.
 */
package request;

import callback.RequestCallback;

public class ProgressListener {

    public final PostRequest request;
    public final RequestCallback callback;

    public ProgressListener(PostRequest request, RequestCallback callback) {
        this.request = request;
        this.callback = callback;
    }
}

/*
 * Bundles a POST's URL, headers, form parameters and files, and tags each instance with an id from
 * a static counter.
 */
package request;

import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;

import upload.UploadFile;

public class PostRequest {

    private static int lastRequestId;

    public Map<String, String> params;
    public List<UploadFile> files;
    public Request.Builder builder;
    public int requestId;

    public PostRequest(String url, Map<String, String> params, Map<String, String> headers, List<UploadFile> files) {
        this.params = params;
        this.files = files;
        // Headers.of rejects a null map and null names or values, so the headers map must be
        // non-null.
        this.builder = new Request.Builder().url(url).headers(Headers.of(headers));
        // Pre-increment makes the first id 1, the second 2, and so on.
        this.requestId = ++lastRequestId;
    }
}

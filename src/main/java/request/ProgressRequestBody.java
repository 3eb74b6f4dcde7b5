/*
 * RequestBody decorator that delegates content type, length and writing to the wrapped body and
 * keeps a ProgressListener alongside it.
 */
package request;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody {

    private final RequestBody body;
    public final ProgressListener listener;

    public ProgressRequestBody(RequestBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        // Passing the wrapped length through keeps OkHttp's Content-Length header; a wrapped
        // length of -1 makes OkHttp send the body chunked.
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        body.writeTo(sink);
    }
}

package jsonreader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.Reader;

public class JsonStreamReader extends JsonReader {

    /**
     * False by default. It is applied at the next peek, so a change affects only tokens read after
     * it.
     */
    public boolean lenient;

    public JsonStreamReader(Reader in) {
        super(in);
    }

    // every read of a value starts with a peek, so the field takes effect from there
    @Override
    public JsonToken peek() throws IOException {
        setLenient(lenient);
        return super.peek();
    }
}

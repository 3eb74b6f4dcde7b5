/*
 * Thin wrapper over one default Gson instance that exposes writer creation, writing null or a
 * typed object, and adapter lookup from a TypeReference.
 */
package json;

import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Type;

import jsontype.TypeReference;

public class JsonMapper {

    private final Gson gson = new Gson();

    public JsonWriter newWriter(Writer writer) throws IOException {
        // The writer takes this Gson's settings, which are the defaults here.
        return gson.newJsonWriter(writer);
    }

    public void writeNull(JsonWriter writer) {
        gson.toJson(JsonNull.INSTANCE, writer);
    }

    public void writeObject(Object src, Type type, JsonWriter writer) {
        gson.toJson(src, type, writer);
    }

    public <T> TypeAdapter<T> getAdapter(TypeReference<T> reference) {
        // TypeReference holds only a Class, so generic arguments are lost: a reference to List
        // yields Gson's adapter for the raw List type.
        return gson.getAdapter(TypeToken.get(reference.type));
    }
}

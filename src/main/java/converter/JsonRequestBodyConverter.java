/*
 * Turns a value into a JSON request body: the adapter writes through a Gson JsonWriter into an
 * in-memory Okio buffer as UTF-8, and the buffered bytes become the body, tagged application/json.
 */
package converter;

import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import okio.Buffer;
import okio.ByteString;

import retrofit2.Converter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public final class JsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    public final com.google.gson.TypeAdapter<T> adapter;
    public final Gson serializer;

    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");

    public static final Charset UTF_8 = Charset.forName("UTF-8");

    public JsonRequestBodyConverter(Gson serializer, com.google.gson.TypeAdapter<T> adapter) {
        this.serializer = serializer;
        this.adapter = adapter;
    }

    @Override // retrofit2.Converter
    public final RequestBody convert(T obj) throws IOException {
        Buffer buffer = new Buffer();
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(buffer.outputStream(), UTF_8);
        // newJsonWriter applies this Gson's writer settings, such as null serialization and pretty
        // printing.
        JsonWriter jsonWriter = serializer.newJsonWriter(outputStreamWriter);
        this.adapter.write(jsonWriter, obj);
        // Closing flushes the characters still held by the OutputStreamWriter into the buffer, so
        // buffer.size() must be read only after this line.
        jsonWriter.close();
        ByteString content = buffer.readByteString(buffer.size());
        return RequestBody.create(JSON_MEDIA_TYPE, content);
    }
}

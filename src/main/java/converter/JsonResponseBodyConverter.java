package converter;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * Reads a reply body as JSON into the adapter's type; the counterpart of JsonRequestBodyConverter.
 */
public final class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    public final Gson serializer;
    public final TypeAdapter<T> adapter;

    public JsonResponseBodyConverter(Gson serializer, TypeAdapter<T> adapter) {
        this.serializer = serializer;
        this.adapter = adapter;
    }

    @Override // retrofit2.Converter
    public final T convert(ResponseBody value) throws IOException {
        JsonReader jsonReader = serializer.newJsonReader(value.charStream());
        try {
            T result = adapter.read(jsonReader);
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonIOException("JSON document was not fully consumed.");
            }
            return result;
        } finally {
            value.close();
        }
    }
}

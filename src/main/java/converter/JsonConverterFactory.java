/*
 * Plugs Gson into Retrofit by looking up Gson's TypeAdapter for the requested body type and
 * wrapping it, together with the same Gson, in a request or response converter. Neither method
 * ever returns null, so this factory takes every type it is asked about.
 */
package converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public final class JsonConverterFactory extends Converter.Factory {
    public final Gson serializer;

    public JsonConverterFactory(Gson serializer) {
        this.serializer = serializer;
    }

    @Override // retrofit2.Converter.Factory
    public final Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations, Retrofit retrofit) {
        // The adapter is looked up once per converter and reused for every object that converter
        // handles.
        TypeAdapter<?> adapter = this.serializer.getAdapter(TypeToken.get(type));
        return new JsonRequestBodyConverter<>(this.serializer, adapter);
    }

    @Override // retrofit2.Converter.Factory
    public final Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotationArr, Retrofit retrofit) {
        TypeAdapter<?> adapter = this.serializer.getAdapter(TypeToken.get(type));
        return new JsonResponseBodyConverter<>(this.serializer, adapter);
    }
}

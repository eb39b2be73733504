package converter;

import h7.e_2;
import h7.i_2;

import j4.h_2;

import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import m7.f_2;

import v6.s_2;
import v6.x_2;

public final class JsonRequestBodyConverter<T> implements f_2 {
    public final j4.s_2<T> adapter;
    public final h_2 serializer;

    /**
     * The charset in this media type must match the writer's charset below.
     */
    public static final s_2 JSON_MEDIA_TYPE = s_2.a_2.a("application/json; charset=UTF-8");

    public static final Charset UTF_8 = Charset.forName("UTF-8");

    public JsonRequestBodyConverter(h_2 serializer, j4.s_2<T> adapter) {
        this.serializer = serializer;
        this.adapter = adapter;
    }

    @Override // m7.f_2
    public final Object a(Object obj) {
        e_2 buffer = new e_2();
        // Bytes are encoded as UTF-8 to agree with JSON_MEDIA_TYPE.
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new h7.f_2(buffer), UTF_8);
        q4.b_2 jsonWriter = new q4.b_2(outputStreamWriter);
        jsonWriter.h = false;
        this.adapter.b(jsonWriter, (T) obj);
        // Closing before the buffer is read makes sure output still held by OutputStreamWriter is
        // included.
        jsonWriter.close();
        i_2 content = buffer.k(buffer.c);
        l6.e_2.f(content, "content");
        return new x_2(JSON_MEDIA_TYPE, content);
    }
}

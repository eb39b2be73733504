package converter;

import androidx.appcompat.widget.m_2;

import j4.h_2;
import j4.s_2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import m7.c0_2;
import m7.f_2;

import v6.b0_2;

/**
 * Both converters look up the adapter for the given Type through the same serializer.
 */
public final class JsonConverterFactory extends f_2.a_2 {
    public final h_2 serializer;

    public JsonConverterFactory(h_2 serializer) {
        this.serializer = serializer;
    }

    @Override // m7.f_2.a_2
    public final f_2 a(Type type) {
        // The adapter is looked up on every call; nothing is cached in this factory.
        s_2<?> adapter = this.serializer.b(new p4.a_2<>(type));
        h_2 source = this.serializer;
        return new JsonRequestBodyConverter<>(source, adapter);
    }

    @Override // m7.f_2.a_2
    public final f_2<b0_2, ?> b(Type type, Annotation[] annotationArr, c0_2 retrofit) {
        s_2<?> adapter = this.serializer.b(new p4.a_2<>(type));
        h_2 source = this.serializer;
        return new m_2(source, 4, adapter);
    }
}

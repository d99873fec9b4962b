package com.hl.http.converter;

import org.json.JSONObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads a response body as an org.json JSONObject. Every other type is left to the converters added
 * after this one (scalars, then Gson).
 */
public class JsonConverterFactory extends Converter.Factory {

    public static JsonConverterFactory create() {
        return new JsonConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type != JSONObject.class) {
            return null;
        }
        return (Converter<ResponseBody, JSONObject>) body -> {
            try {
                return new JSONObject(body.string());
            } catch (org.json.JSONException e) {
                throw new java.io.IOException(e);
            } finally {
                body.close();
            }
        };
    }
}

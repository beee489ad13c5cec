/*
 * A Retrofit converter factory that hands every response body, whatever its declared type, to a
 * GsonResponseBodyConverter sharing the one Gson passed to create.
 */
package com.lorrotor.lib_network.gson;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Gives every response type to GsonResponseBodyConverter, which checks the reply's code first.
 */
public class ResponseConverterFactory extends Converter.Factory {

    private final Gson gson;

    public static ResponseConverterFactory create(Gson gson) {
        return new ResponseConverterFactory(gson);
    }

    private ResponseConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // A new converter is made on each call and annotations are ignored, so no converter
        // factory added after this one is ever reached for response bodies.
        return new GsonResponseBodyConverter<>(gson, type);
    }
}

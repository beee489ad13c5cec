/*
 * Turns a response body into T by reading it once as text, checking its "code", "msg" and "data"
 * fields with JSONObject, then either throwing ApiExcepiton with that code and message or passing
 * the whole text to Gson.
 */
package com.lorrotor.lib_network.gson;

import android.util.Log;

import com.google.gson.Gson;
import com.lorrotor.lib_network.data.ApiExcepiton;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Converter;

/**
 * 自定义ReponseBodyConvert
 */

public class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private final Gson gson;
    private final Type type;

    public GsonResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // The body can be read only once, so this text serves both the field checks and the final
        // Gson parse.
        String json = value.string();
        // Per call: one converter serves every call to its endpoint.
        int code = 0;
        String msg = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Code is read before data, so a missing data field still leaves the real code for the
            // checks below.
            code = (int) jsonObject.get("code");
            msg = (String) jsonObject.get("msg");

            String data = jsonObject.getString("data");
            // 如果data为空数组，则抛错，data为空对象，不抛错
            if (data.equals("[]")) {
                Log.d("xxxxx", "x1");
                throw new ApiExcepiton(code, msg);
            }
        } catch (Exception e) {
            Log.e("xxxxx", e.getMessage());
            // 解析异常且code为0时，抛出ApiException
            if (code == 0) {
                // Code is still 0 when parsing fails early, e.g. non-JSON text or a non-integer
                // code, so such failures surface with code 0.
                throw new ApiExcepiton(code, msg);
            }
        }


        // res.code!=0视为异常，抛出ApiException
        if (code != 0) {
            Log.d("xxxxx", "x3");
            throw new ApiExcepiton(code, msg);
        }

        // Reached only with code 0 and non-empty-array data, e.g. {"code":0,"msg":"ok","data":{}}.
        return gson.fromJson(json, type);
    }
}

package io.device.uniplugin.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The replies sent to JS. All share one envelope: {"code": 0 on success or -1 on failure, "msg": text,
 * "data": value}. "data" is present only when a value is carried.
 */
public class CallBackJson {

    private static final int CODE_SUCCESS = 0;
    private static final int CODE_FAIL = -1;

    private static JSONObject reply(int code, String msg, Object data) {
        // Ordered, so the reply reads code, msg, data.
        JSONObject json = new JSONObject(true);
        json.put("code", code);
        json.put("msg", msg);
        if (data != null) json.put("data", data);
        return json;
    }

    public static JSONObject onSuccess(String msg) {
        return reply(CODE_SUCCESS, msg, null);
    }

    public static JSONObject onFail(String msg) {
        return reply(CODE_FAIL, msg, null);
    }

    public static JSONObject onSuccessOrFail(boolean success) {
        return success ? onSuccess("success") : onFail("fail");
    }

    /**
     * The reader returns null when a read fails, so a null value is a "fail" reply.
     */
    public static JSONObject onString(String data) {
        if (data == null) return onFail("fail");
        return reply(CODE_SUCCESS, "success", data);
    }

    public static JSONObject onInteger(int data) {
        return reply(CODE_SUCCESS, "success", data);
    }

    public static JSONObject onJson(JSONObject data) {
        return reply(CODE_SUCCESS, "success", data);
    }

    public static JSONObject onBarcodeSuccess(String barcode) {
        return reply(CODE_SUCCESS, "success", barcode);
    }

    public static JSONObject onBarcodeFail() {
        return onFail("scan barcode fail");
    }

    public static JSONObject onUhfTagList(JSONArray tags) {
        return reply(CODE_SUCCESS, "success", tags);
    }
}

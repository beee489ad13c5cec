package io.device.uniplugin.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.List;

public class UHFUtil {

    /**
     * One object per tag with its epc, tid, user and rssi. tid and user are null, and so absent from the
     * JSON text, when the scan mode does not read them. The array is a copy, so the caller may clear the
     * list after sending it.
     */
    public static JSONArray uhfTagListToJson(List<UHFTAGInfo> uhfTagList) {
        JSONArray array = new JSONArray();
        for (UHFTAGInfo info : uhfTagList) {
            JSONObject tag = new JSONObject(true);
            tag.put("epc", info.getEPC());
            tag.put("tid", info.getTid());
            tag.put("user", info.getUser());
            tag.put("rssi", info.getRssi());
            array.add(tag);
        }
        return array;
    }
}

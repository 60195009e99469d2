// Stand-in for SafeDK's JSON helper (an SDK-monitoring service, not rebuilt).
package com.safedk.android.utils;

import org.json.JSONObject;

import java.util.Map;

public class JsonUtils {
    public static JSONObject toJson(Map<String, String> map) {
        return new JSONObject(map);
    }
}

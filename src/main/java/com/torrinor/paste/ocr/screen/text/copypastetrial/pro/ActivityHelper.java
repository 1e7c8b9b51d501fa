package com.torrinor.paste.ocr.screen.text.copypastetrial.pro;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityHelper {

    /**
     * Counts the finished scan: its time is added to the "scancountjson" array in "settings", and
     * the array is mirrored to external storage. The hundredscans purchase resets both to "[]".
     */
    public static void onOcrFinished(SimpleAndroidOCRActivity activity) {
        SharedPreferences settings = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        try {
            JSONArray scans = new JSONArray(settings.getString("scancountjson", "[]"));
            scans.put(System.currentTimeMillis());
            settings.edit().putString("scancountjson", scans.toString()).commit();
            activity.writeScanCount(scans.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

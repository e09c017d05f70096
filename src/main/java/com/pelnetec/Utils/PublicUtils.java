/*
 * Bridges native Android code to Unity and converts JSON text into a Bundle. toUnityMessage wraps
 * a command and its data into a quoted object string naming a fixed handler class and method, then
 * hands it to the "GameManager" object on the UI thread. convertJsonToBundle copies the top-level
 * values of a JSON object whose types a Bundle can hold directly.
 */
package com.pelnetec.Utils;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicUtils {
    // unity
    public static void toUnityMessage(String cmd, String data, Activity activity) {
        String strData = String.format("{'eventName':'%s', 'args':'%s', 'className':'%s', 'methodName':'%s'}",
                        cmd, data, "HotUpdateScripts.Scripts.Common.AndroidHelper", "AndroidCallUnityAction");

        // UnitySendMessage runs inside runOnUiThread, so this method can be called from SDK
        // callback threads.
        activity.runOnUiThread(() -> UnityPlayer.UnitySendMessage("GameManager", "Android2UnityAction", strData));
    }

    // json转bundle
    public static Bundle convertJsonToBundle(String jsonString) throws JSONException {
        Bundle bundle = new Bundle();

        JSONObject jsonObject = new JSONObject(jsonString);
        Iterator<String> keys = jsonObject.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.get(key);

            // Nested objects, arrays and JSON null match no branch and are dropped; parsed whole
            // numbers arrive as Integer or Long, and decimals arrive as Double.
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (Float) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            }
        }

        return bundle;
    }
}

/*
 * Entry points for event logging, reached through one shared instance. The methods that take a
 * parameter string parse it as a JSON object with PublicUtils.convertJsonToBundle and log a parse
 * failure instead of throwing.
 */
package com.pelnetec.online;

import android.app.Activity;
import android.util.Log;

import com.pelnetec.Utils.PublicUtils;

import org.json.JSONException;

public class FBMgr {
    private final String TAG = FBMgr.class.getName();

    public static FBMgr StaticClass(){
        return SingletonHolder.Instance;
    }

    public void InitFBMgr(Activity activity) {
    }

    // 紧随，不需要参数
    public void LogEvent(String strKey) {
    }

    // 紧随，带有参数。
    public void LogEventParam(String strKey, String param) {
        try {
            // Malformed JSON is caught and logged, so the caller never sees the exception.
            PublicUtils.convertJsonToBundle(param);
        } catch (JSONException e) {
            Log.e(TAG, "FacebookLogEvent failed: " + e.getMessage());
        }
    }

    // 带有值，纯double
    public  void DoubleEvent(String strKey, double fValue) {}

    // 带有值,带参数
    public void DoubleAndValueLogEvent(String strKey, double fValue, String param) {
        try {
            PublicUtils.convertJsonToBundle(param);
        } catch (JSONException e) {
            Log.e(TAG, "FacebookDoubleAndValueEvent failed: " + e.getMessage());
        }
    }

    /**
     * The holder class is initialized on the first StaticClass call, and class initialization
     * creates the instance exactly once.
     */
    private static class SingletonHolder {
        private static final FBMgr Instance = new FBMgr();
    }
}

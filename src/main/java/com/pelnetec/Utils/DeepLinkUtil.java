/*
 * Parses the query part of a deep link into name/value pairs, keeps them in a private
 * SharedPreferences file and reads single values back. saveDeepLinkParams writes only when the
 * link yields at least one pair and no non-empty "channel" is stored yet. getDeepLinkParam serves
 * both that check and callers, returning "" for a name that is absent.
 */
package com.pelnetec.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class DeepLinkUtil {
    private static final String TAG = DeepLinkUtil.class.getName();

    public static final String DEEP_LINK_CHANNEL_PARAM_NAME = "channel";

    private static final String DEEP_LINK_FILE_NAME = "deepLink"; // 深度链接持久化文件名

    /**
     * 保存深度链接中的参数
     *
     * @param deepLink 深度链接
     */
    public static void saveDeepLinkParams(Context context, String deepLink) {
        Map<String, String> deepLinkParamsMap = deepLinkParse(deepLink);
        if (deepLinkParamsMap.size() == 0) return;
        /**
         * 使规则 channel 第一次打开之后第一次有效
         */
        String deepLinkChannelParam = getDeepLinkParam(context, DEEP_LINK_CHANNEL_PARAM_NAME);
        // Once a non-empty channel is stored, later links are ignored; a saved link that had no
        // channel can still be replaced by the next one.
        if (deepLinkChannelParam != null && !deepLinkChannelParam.equals("")) return;

        Log.i(TAG, ">>>>> save deepLink: " + deepLink);
        SharedPreferences.Editor editor = context.getSharedPreferences(DEEP_LINK_FILE_NAME, Context.MODE_PRIVATE).edit();
        // Clearing first leaves only the pairs of this link in the file; apply writes the batch in
        // the background.
        editor.clear();
        for (Map.Entry<String, String> entry : deepLinkParamsMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            editor.putString(key, value);
        }
        editor.apply();
    }

    /**
     * @param paramName 参数名
     */
    public static String getDeepLinkParam(Context context, String paramName) {
        SharedPreferences sp = context.getSharedPreferences(DEEP_LINK_FILE_NAME, Context.MODE_PRIVATE);
        String value = sp.getString(paramName, "");
        Log.i(TAG, ">>>>> get deepLink " + paramName + ": " + value);
        return value;
    }

    /**
     * 深度链接parse
     */
    private static Map<String, String> deepLinkParse(String deepLink) {
        Log.i(TAG, ">>>>> parse deepLink: " + deepLink);
        Map<String, String> map = new HashMap<>();
        // Calling contains on a null link throws NullPointerException.
        if (!deepLink.contains("?")) return map; // 深度链接中没有参数
        String paramStr = deepLink.split("\\?", -1)[1];
        if (paramStr.contains("&")) {
            String[] paramArr = paramStr.split("&");
            for (String param : paramArr) {
                if (!param.contains("=")) continue;
                // "a=1=2" splits into ["a","1","2"], so the value is "1"; "a=" keeps an empty
                // value because of the -1 limit; a repeated name keeps its last value.
                String[] p = param.split("=", -1);
                map.put(p[0], p[1]);
            }
        } else if (!paramStr.equals("") && paramStr.contains("=")) {
            String[] p = paramStr.split("=", -1);
            map.put(p[0], p[1]);
        }
        return map;
    }
}

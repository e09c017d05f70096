/*
 * Reads the Google Play install referrer and shares it with the game. InitGMgr stores the activity
 * and starts a referrer connection; on success getArgs stores the referrer string and the
 * connection is closed. ReferrerLink returns that string, which stays "" until a fetch succeeds.
 * InstallAPKOrigin repeats the query and also reports the response code to Unity as
 * "apk_setup_channel". Every start first ends the previous client, so referrerClient holds at most
 * one.
 */
package com.pelnetec.online;

import android.app.Activity;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.pelnetec.Utils.PublicUtils;

import org.json.JSONException;

public class GMgr {

    /**
     * Set by InitGMgr; InstallAPKOrigin needs it both to build the client and to reach Unity.
     */
    private Activity activity;

    public final int RC_SIGN_IN = 1616;
    private final String TAG = GMgr.class.getName();
    private final int restartConnectCount = 3;
    private InstallReferrerClient referrerClient;
    /**
     * Overwritten by each successful getArgs and read by ReferrerLink.
     */
    private String referrerUrl = "";

    public GMgr(){}

    public static GMgr StaticClass(){
        return SingletonHolder.Instance;
    }

    public void InitGMgr(Activity activity) {
        this.activity = activity;
        InitAppInstallOrigin();
    }

    public void GLogin() {

    }

    public void FBLogEvent(String strEventName, String strParam) {
        try {
            PublicUtils.convertJsonToBundle(strParam);
        } catch (JSONException e) {
            Log.i(TAG, "FB打点失败：" + e.getMessage());
        }
    }

    // 安装参数获取
    private void InitAppInstallOrigin()
    {
        // Ends a client left open by an earlier attempt before it is replaced.
        if (referrerClient != null) {
            end();
        }

        referrerClient = InstallReferrerClient.newBuilder(activity).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Only OK reads the referrer and closes the connection; other codes leave the
                // client open until the next start ends it, and codes not listed here are ignored.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.
                        Log.i(TAG, "onInstallReferrerSetupFinished: Connection established.");
                        getArgs();
                        end();
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        Log.i(TAG, "onInstallReferrerSetupFinished: API not available on the current Play Store app.");
                        // API not available on the current Play Store app.
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        Log.i(TAG, "onInstallReferrerSetupFinished: Connection couldn't be established.");
                        // Connection couldn't be established.
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {

            }
        });
    }

    // 获取安装参数，并把结果码通知给Unity
    public void InstallAPKOrigin()
    {
        if (referrerClient != null) {
            end();
        }

        referrerClient = InstallReferrerClient.newBuilder(activity).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.
                        Log.i(TAG, "onInstallReferrerSetupFinished: Connection established.");
                        getArgs();
                        end();
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        Log.i(TAG, "onInstallReferrerSetupFinished: API not available on the current Play Store app.");
                        // API not available on the current Play Store app.
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        Log.i(TAG, "onInstallReferrerSetupFinished: Connection couldn't be established.");
                        // Connection couldn't be established.
                        break;
                }

                // Sent for every code after the switch, as the library's numeric code in text. For
                // OK, getArgs has already run, so ReferrerLink returns the new value by the time
                // Unity handles it.
                PublicUtils.toUnityMessage("apk_setup_channel", responseCode + "", activity);
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // A dropped connection is reported to Unity as "-1".
                PublicUtils.toUnityMessage("apk_setup_channel", "-1", activity);
            }
        });
    }

    // 获取安装参数：string
    public String ReferrerLink()
    {
        return referrerUrl;
    }

    private void getArgs() {
        try {
            // A RemoteException only prints a stack trace and leaves referrerUrl as it was.
            ReferrerDetails response = referrerClient.getInstallReferrer();
            referrerUrl = response.getInstallReferrer();
            Log.i(TAG, "getArg: referrerUrl = " + referrerUrl);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    /**
     * The null check lets end be called repeatedly, and clearing the field tells the next start
     * that no connection is open.
     */
    private void end() {
        if (referrerClient != null) {
            referrerClient.endConnection();
            referrerClient = null;
        }
    }

    /**
     * Holder class whose initialization creates the shared instance on the first StaticClass call.
     */
    private static class SingletonHolder {
        private static final GMgr Instance = new GMgr();
    }
}

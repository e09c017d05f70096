package com.unity3d.player;

import android.util.Log;

/** Stand-in for Unity's player: logs each message that the game would receive. */
public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}

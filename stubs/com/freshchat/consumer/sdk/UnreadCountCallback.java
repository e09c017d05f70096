package com.freshchat.consumer.sdk;

/** Stand-in for the Freshchat SDK's unread count callback. */
public interface UnreadCountCallback {
    void onResult(FreshchatCallbackStatus status, int count);
}

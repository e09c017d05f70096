package com.freshchat.consumer.sdk;

/**
 * Stand-in for the Freshchat SDK's settings. There is no chat server or screen here, so the app id,
 * key and screen settings change nothing.
 */
public class FreshchatConfig {
    public FreshchatConfig(String appId, String appKey) {
    }

    public void setCameraCaptureEnabled(boolean enabled) {
    }

    public void setGallerySelectionEnabled(boolean enabled) {
    }

    public void setResponseExpectationEnabled(boolean enabled) {
    }
}

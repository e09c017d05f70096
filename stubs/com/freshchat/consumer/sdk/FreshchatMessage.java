package com.freshchat.consumer.sdk;

/** Stand-in for the Freshchat SDK's message: a text on the channel of its tag. */
public class FreshchatMessage {
    String tag;
    String message;

    public FreshchatMessage setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public FreshchatMessage setMessage(String message) {
        this.message = message;
        return this;
    }
}

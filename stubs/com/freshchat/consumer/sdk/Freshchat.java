package com.freshchat.consumer.sdk;

import android.content.Context;
import android.util.Log;

import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Freshchat SDK, whose chat server is not here. It keeps the user, the properties
 * and the messages in memory. Each sent message gets one automatic reply on its tag's channel,
 * unread until showConversations shows that channel. The show calls log what they would show.
 */
public class Freshchat {
    private static final String TAG = "Freshchat";

    private static Freshchat instance;
    private static boolean initialized;

    private FreshchatUser user = new FreshchatUser();
    private final Map<String, String> properties = new HashMap<>();
    private final List<FreshchatMessage> messages = new ArrayList<>();
    private final List<FreshchatMessage> unread = new ArrayList<>();

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) instance = new Freshchat();
        return instance;
    }

    public void init(FreshchatConfig config) {
        initialized = true;
    }

    public FreshchatUser getUser() {
        return user;
    }

    public void setUser(FreshchatUser user) throws MethodNotAllowedException {
        checkInitialized();
        this.user = user;
        Log.i(TAG, "user: " + user);
    }

    public void setUserProperties(Map<String, String> map) throws MethodNotAllowedException {
        checkInitialized();
        properties.putAll(map);
        Log.i(TAG, "user properties: " + properties);
    }

    /**
     * restoreId is ignored here; in the SDK it restores the user's earlier conversations.
     */
    public void identifyUser(String externalId, String restoreId) throws MethodNotAllowedException {
        checkInitialized();
        Log.i(TAG, "identified user: " + externalId);
    }

    public static synchronized void resetUser(Context context) {
        instance = new Freshchat();
        Log.i(TAG, "user reset");
    }

    public void getUnreadCountAsync(UnreadCountCallback callback) {
        getUnreadCountAsync(callback, null);
    }

    /**
     * The callback runs before this method returns, counting unread replies on the given tags, or
     * all of them when tags is null; the SDK calls back asynchronously.
     */
    public void getUnreadCountAsync(UnreadCountCallback callback, List<String> tags) {
        int count = 0;
        for (FreshchatMessage m : unread) if (tags == null || tags.contains(m.tag)) count++;
        callback.onResult(FreshchatCallbackStatus.STATUS_SUCCESS, count);
    }

    public static void showConversations(Context context) {
        getInstance(context).show(null, "conversations");
    }

    public static void showConversations(Context context, ConversationOptions options) {
        getInstance(context).show(options.tags, options.title);
    }

    private void show(List<String> tags, String title) {
        Log.i(TAG, "show " + title);
        for (FreshchatMessage m : messages) {
            if (tags == null || tags.contains(m.tag)) Log.i(TAG, "[" + m.tag + "] " + m.message);
        }
        unread.removeIf(m -> tags == null || tags.contains(m.tag));
    }

    public static void showFAQs(Context context, FaqOptions options) {
        Log.i(TAG, "show FAQs " + options.filters);
    }

    public static void sendMessage(Context context, FreshchatMessage message) {
        Freshchat chat = getInstance(context);
        FreshchatMessage reply = new FreshchatMessage().setTag(message.tag).setMessage("We got your message: " + message.message);
        chat.messages.add(message);
        chat.messages.add(reply);
        chat.unread.add(reply);
    }

    private void checkInitialized() throws MethodNotAllowedException {
        if (!initialized) throw new MethodNotAllowedException("Freshchat is not initialised");
    }
}

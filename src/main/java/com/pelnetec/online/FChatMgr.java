/*
 * Wraps the Freshchat SDK for the game's customer-support features. InitFChatMgr must run first:
 * it stores the activity whose application context every other method uses, then initializes the
 * SDK. The numbered methods set or reset the user's identity and properties, open conversation and
 * FAQ screens, send a message and query unread counts. Most of them take JSON text, and null
 * selects the unfiltered default. Unread counts come back asynchronously and are forwarded to
 * Unity as the "fresh_chat_unread" event.
 */
package com.pelnetec.online;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.freshchat.consumer.sdk.ConversationOptions;
import com.freshchat.consumer.sdk.FaqOptions;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatCallbackStatus;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.freshchat.consumer.sdk.FreshchatMessage;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.freshchat.consumer.sdk.UnreadCountCallback;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.pelnetec.Utils.PublicUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FChatMgr {
    private final String TAG = FChatMgr.class.getName();

    /**
     * Credentials handed to FreshchatConfig in InitFChatMgr.
     */
    private final String appId = "YOUR_FRESHCHAT_APP_ID";
    private final String appKey = "YOUR_FRESHCHAT_APP_KEY";

    /**
     * Set only by InitFChatMgr, so calling any other method before it throws NullPointerException.
     */
    private Activity mActivity;

    public FChatMgr() {}

    public static FChatMgr StaticClass(){
        return SingletonHolder.Instance;
    }

    public void InitFChatMgr(Activity activity) {
        mActivity = activity;
        // Loads the secondary dex files on platforms without native multidex support before any
        // SDK class is touched.
        MultiDex.install(activity);

        FreshchatConfig config = new FreshchatConfig(appId, appKey);
        // Camera capture is off, picking from the gallery is on, and the expected-response hint is
        // shown.
        config.setCameraCaptureEnabled(false);
        config.setGallerySelectionEnabled(true);
        config.setResponseExpectationEnabled(true);
        Freshchat.getInstance(activity.getApplicationContext()).init(config);
    }

    // 0，修改用户信息
    public void ChangeUserInfo(String strName, String strMail,String strMobile)
    {
        Log.i(TAG, "updatePlayerInfo: " + strName);
        try {
            Context context = mActivity.getApplicationContext();
            // The current SDK user is fetched, edited and written back, so fields not set here
            // keep their values.
            FreshchatUser user = Freshchat.getInstance(context).getUser();
            user.setFirstName(strName);
            user.setEmail(strMail);
            // The country code is fixed at "+91" and strMobile supplies only the local number.
            user.setPhone("+91", strMobile);
            Freshchat.getInstance(context).setUser(user);
        } catch (MethodNotAllowedException e) {
            Log.i(TAG, "客服功能，更新玩家数据失败：" + e.getMessage());
        }
    }

    // 1，更新信息
    public void UpdateUserProperties(String strJson) {
        Log.i(TAG, "客服功能，更新玩家属性: " + strJson);
        try
        {
            Context context = mActivity.getApplicationContext();
            JSONObject json = new JSONObject(strJson);
            Map<String, String> map= new HashMap<>();
            // Every value is turned into text with getString, so {"level":5,"vip":true} becomes
            // "5" and "true"; malformed JSON or any other error lands in the catch below and
            // nothing is sent.
            for(Iterator<String> it = json.keys(); it.hasNext(); ){
                String strKey = it.next();
                String strValue = json.getString(strKey);
                map.put(strKey,strValue);
            }
            Freshchat.getInstance(context).setUserProperties(map);
        }
        catch (Exception e)
        {
            Log.i(TAG, "客服功能，更新玩家属性失败: " + e.getMessage());
        }
    }

    // 2，清除用户信息
    public void ClearUserInfo() {
        Log.i(TAG, "客服功能，清除玩家信息");
        Context context = mActivity.getApplicationContext();
        // Clears the user's data and identity held by the SDK on this device.
        Freshchat.resetUser(context);
    }

    // 3，设置ID
    public void SetUserTag(String uid) {
        Log.i(TAG, "客服功能，设置用户ID: " + uid);
        try
        {
            Context context = mActivity.getApplicationContext();
            // uid is passed as the first argument and null as the second.
            Freshchat.getInstance(context).identifyUser(uid,null);
        }
        catch (MethodNotAllowedException e)
        {
            Log.i(TAG, "客服功能，设置用户ID失败: " + e.getMessage());
        }
    }

    // 4，获取未读消息
    public void GetUnReadMsgCount(String strJson) throws JSONException {
        Log.i(TAG, "getUnreadMessageCount " + strJson);
        Context context = mActivity.getApplicationContext();

        // With null, the count covers all conversations; otherwise strJson must be a JSON array of
        // tags such as ["vip","pay"]. Malformed JSON throws JSONException to the caller before any
        // request is made.
        if (strJson == null)
        {
            Freshchat.getInstance(context).getUnreadCountAsync(new UnreadCountCallback() {
                        @Override
                        public void onResult(FreshchatCallbackStatus status, int count) {
                            Log.i(TAG, "客服功能，成功获取未读消息，未读消息数量: " + count);
                            // The count is sent as decimal text, for example "3", from the SDK's
                            // callback.
                            PublicUtils.toUnityMessage("fresh_chat_unread", Integer.toString(count), mActivity);
                        }
                    });
        }
        else
        {
            JSONArray strTagArray = new JSONArray(strJson);
            List<String> strTagList = new ArrayList<>();
            for (int i = 0; i < strTagArray.length(); i++)
            {
                // Each element is turned into text, so a number tag like 7 becomes "7".
                strTagList.add(strTagArray.get(i).toString());
            }

            Freshchat.getInstance(context).getUnreadCountAsync(new UnreadCountCallback() {
                        @Override
                        public void onResult(FreshchatCallbackStatus status, int count) {
                            Log.i(TAG, "客服功能，成功获取未读消息，未读消息数量: " + count);
                            PublicUtils.toUnityMessage("fresh_chat_unread", Integer.toString(count), mActivity);
                        }
                    }, strTagList);
        }
    }

    // 5，进入聊天界面
    public void ShowFChatPannel(String strJson) {
        Log.i(TAG, "客服功能，显示客服界面.");
        try
        {
            Context context = mActivity.getApplicationContext();
            // Non-null input must look like {"tags":[...],"title":"..."}; a missing key throws
            // JSONException, which is logged, and no screen opens.
            if (strJson == null)
            {
                Freshchat.showConversations(context);
            }
            else
            {
                JSONObject JSON = new JSONObject(strJson);
                JSONArray strTagArray = JSON.getJSONArray("tags");
                List<String> strTagList = new ArrayList<>();
                for (int i = 0; i < strTagArray.length(); i++)
                {
                    strTagList.add(strTagArray.get(i).toString());
                }

                ConversationOptions conversationOptions = new ConversationOptions();
                conversationOptions = conversationOptions.filterByTags(strTagList, JSON.getString("title"));
                Freshchat.showConversations(context,conversationOptions);
            }
        }
        catch (JSONException e)
        {
            Log.i(TAG, "客服功能，不能显示客服界面：" + e.getMessage());
        }
    }

    // 6，进入常见错误界面
    public void ShowFChatFAQs(String strJson) {
        Log.i(TAG, "显示常见错误面板");
        Context context = mActivity.getApplicationContext();

        // Null opens the FAQs with the category grid and contact-us entry points turned on;
        // otherwise the same base options get optional filters added.
        if (strJson == null)
        {
            FaqOptions faqOptions = new FaqOptions()
                    .showFaqCategoriesAsGrid(true)
                    .showContactUsOnAppBar(true)
                    .showContactUsOnFaqScreens(true)
                    .showContactUsOnFaqNotHelpful(true);

            Freshchat.showFAQs(context,faqOptions);
        }
        else
        {
            try
            {
                JSONObject JSON = new JSONObject(strJson);
                FaqOptions faqOptions = new FaqOptions();
                faqOptions= faqOptions.showFaqCategoriesAsGrid(true)
                                .showContactUsOnAppBar(true)
                                .showContactUsOnFaqScreens(true)
                                .showContactUsOnFaqNotHelpful(true);

                // Each filter is switched on by its title key alone, so a title without its
                // matching tags array throws JSONException and the whole FAQ screen is skipped.
                // For {"article_title":"Pay","article_tags":["pay"]} only the article filter is
                // applied.
                if (JSON.has("category_title"))
                {
                    JSONArray strTagArray = JSON.getJSONArray("category_tags");
                    List<String> strTagList = new ArrayList<>();
                    for (int i = 0; i < strTagArray.length(); i++)
                    {
                        strTagList.add(strTagArray.get(i).toString());
                    }
                    faqOptions = faqOptions.filterByTags(strTagList, JSON.getString("category_title"),FaqOptions.FilterType.CATEGORY);
                }

                if (JSON.has("article_title"))
                {
                    JSONArray strTagArray = JSON.getJSONArray("article_tags");
                    List<String> strTagList = new ArrayList<>();
                    for (int i = 0; i < strTagArray.length(); i++)
                    {
                        strTagList.add(strTagArray.get(i).toString());
                    }
                    faqOptions = faqOptions.filterByTags(strTagList, JSON.getString("article_title"), FaqOptions.FilterType.ARTICLE);
                }

                if (JSON.has("contact_title"))
                {
                    JSONArray strTagArray = JSON.getJSONArray("contact_tags");
                    List<String> strTagList = new ArrayList<>();
                    for (int i = 0; i < strTagArray.length(); i++)
                    {
                        strTagList.add(strTagArray.get(i).toString());
                    }
                    // This narrows the contact-us channels, apart from the FAQ content filters
                    // above.
                    faqOptions = faqOptions.filterContactUsByTags(strTagList, JSON.getString("contact_title"));
                }

                Freshchat.showFAQs(context,faqOptions);
            }
            catch (JSONException e)
            {
                Log.i(TAG, "<---> showFAQs: error = " + e.getMessage());
            }
        }
    }

    // 7，发消息给客服
    public void SendMsgToFChat(String strTag, String strMsg) {
        Context context = mActivity.getApplicationContext();
        // The message carries strTag as its tag and strMsg as its text.
        FreshchatMessage firstMessage = new FreshchatMessage()
                .setTag(strTag)
                .setMessage(strMsg);

        Freshchat.sendMessage(context,firstMessage);
    }

    /**
     * Holds the shared instance; the public constructor still allows separate instances, each
     * needing its own InitFChatMgr call.
     */
    private static class SingletonHolder {
        private static final FChatMgr Instance = new FChatMgr();
    }
}

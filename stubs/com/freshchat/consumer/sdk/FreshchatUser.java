package com.freshchat.consumer.sdk;

/** Stand-in for the Freshchat SDK's user. */
public class FreshchatUser {
    private String firstName;
    private String email;
    private String phone;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String countryCode, String phone) {
        // One joined string here, where the SDK's user keeps country code and number apart.
        this.phone = countryCode + " " + phone;
    }

    @Override
    public String toString() {
        return firstName + " <" + email + "> " + phone;
    }
}

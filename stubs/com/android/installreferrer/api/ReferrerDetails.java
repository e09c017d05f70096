package com.android.installreferrer.api;

/** Stand-in for the install-referrer library's answer: the referrer that the store recorded. */
public class ReferrerDetails {
    private final String installReferrer;

    ReferrerDetails(String installReferrer) {
        this.installReferrer = installReferrer;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }
}

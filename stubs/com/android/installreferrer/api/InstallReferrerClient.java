package com.android.installreferrer.api;

import android.content.Context;
import android.os.RemoteException;

/**
 * Stand-in for the install-referrer library, whose service is the store's on the device. The
 * referrer that the store recorded is read from the system property "install.referrer"; when none
 * is set the service answers SERVICE_UNAVAILABLE.
 */
public class InstallReferrerClient {
    private static final String REFERRER_PROPERTY = "install.referrer";

    public static class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
    }

    public static class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    private boolean connected;

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(InstallReferrerStateListener listener) {
        connected = System.getProperty(REFERRER_PROPERTY) != null;
        listener.onInstallReferrerSetupFinished(connected ? InstallReferrerResponse.OK : InstallReferrerResponse.SERVICE_UNAVAILABLE);
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (!connected) throw new RemoteException("not connected to the install referrer service");
        return new ReferrerDetails(System.getProperty(REFERRER_PROPERTY));
    }

    public void endConnection() {
        connected = false;
    }
}

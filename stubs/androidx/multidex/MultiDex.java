package androidx.multidex;

import android.content.Context;

/** Stand-in for androidx.multidex: all classes are already loaded here, so there is nothing to install. */
public class MultiDex {
    public static void install(Context context) {
    }
}

package org.devio.takephoto.compress;

import org.devio.takephoto.model.LubanOptions;

/** Stand-in for the TakePhoto library's compression settings. */
public class CompressConfig {
    private final LubanOptions lubanOptions;

    private CompressConfig(LubanOptions lubanOptions) {
        this.lubanOptions = lubanOptions;
    }

    public static CompressConfig ofLuban(LubanOptions options) {
        return new CompressConfig(options);
    }

    public LubanOptions getLubanOptions() {
        return lubanOptions;
    }

    // The compressed picture is written over the given Uri, so no raw copy is ever kept.
    public void enableReserveRaw(boolean reserveRaw) {
    }
}

package com.alririx.wey.common.utils;

/**
 * A firmware offer: its version and the address to download it from.
 */
public class OTAItem {
    private final String fwVersion;
    private final String fwUrl;

    public OTAItem(String fwVersion, String fwUrl) {
        this.fwVersion = fwVersion;
        this.fwUrl = fwUrl;
    }

    public String getFWVersion() {
        return fwVersion;
    }

    public String getFWUrl() {
        return fwUrl;
    }
}

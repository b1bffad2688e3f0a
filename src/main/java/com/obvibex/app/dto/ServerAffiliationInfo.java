/*
 * Holds the result kept next to each server config: the last test delay, in milliseconds, that
 * MmkvManager stored for that guid.
 */
package com.obvibex.app.dto;

public class ServerAffiliationInfo {
    private long testDelayMillis;

    public long getTestDelayMillis() {
        return testDelayMillis;
    }

    public void setTestDelayMillis(long testDelayMillis) {
        this.testDelayMillis = testDelayMillis;
    }
}

/*
 * Callback pair reporting whether a session started or failed to start.
 */
package com.dalvirel.android.sdk.interfaces;

public interface SessionInterface {
    /**
     * Success callback
     */
    public void onSessionStarted();

    /**
     * Failure callback
     */
    public void onSessionFailed();
}

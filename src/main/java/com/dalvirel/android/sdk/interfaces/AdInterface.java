/*
 * Callback pair telling the caller whether an ad is ready, with an Intent, or unavailable.
 */
package com.dalvirel.android.sdk.interfaces;

import android.content.Intent;

public interface AdInterface {
    /**
     * Returned if an ad is ready
     * @param intent Intent
     */
    public void onAdReady(Intent intent);

    /**
     * Returned if an ad is unavailable
     */
    public void onAdUnavailable();
}

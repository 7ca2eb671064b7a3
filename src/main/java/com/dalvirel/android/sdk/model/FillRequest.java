/*
 * Mutable public-field holder for one ad fill request and its filled state.
 */
package com.dalvirel.android.sdk.model;

/**
 * Model for an ad fill request
 */
public class FillRequest {
    public String id;
    public String content;
    public boolean filled;
}

package com.dalvirel.android.sdk.model;

/**
 * Model for an advertisement
 */
public class Advertisement {
	public String content;
	public String id;
}

package com.dalvirel.android.sdk.model;

/**
 * Plain mutable holder with no constructor, so both fields start null.
 */
public class Advertisement {
	public String content;
	public String id;
}

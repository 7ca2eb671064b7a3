package com.dalvirel.android.sdk.bridges;

/**
 * Declares no members, so an instance holds no state and has no behavior.
 */
public class DalviRelBridge {

}

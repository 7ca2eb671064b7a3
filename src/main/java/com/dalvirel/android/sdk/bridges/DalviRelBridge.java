/*
 * Declares a public class with no fields or methods, only the implicit default constructor.
 */
package com.dalvirel.android.sdk.bridges;

public class DalviRelBridge {

}

/*
 * Declares an empty public class with no fields or methods.
 */
package com.vellalia.sdk.warrior;

public class WarriorSDKUtil {
}

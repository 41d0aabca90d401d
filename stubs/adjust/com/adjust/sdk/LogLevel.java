// Stand-in for the Adjust SDK (not served): log levels.
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE
}

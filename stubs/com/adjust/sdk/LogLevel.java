// Stand-in for the Adjust SDK's log levels (an attribution service, not rebuilt).
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT
}

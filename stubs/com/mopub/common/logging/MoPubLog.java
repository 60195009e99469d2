// Stand-in for the MoPub SDK (an ad mediation service, not rebuilt): the log levels the SDK
// configuration takes, looked up by number.
package com.mopub.common.logging;

public class MoPubLog {
    public enum LogLevel {
        DEBUG(20), INFO(30), NONE(70);

        private final int mValue;

        LogLevel(int value) {
            mValue = value;
        }

        public static LogLevel valueOf(int value) {
            for (LogLevel level : values()) {
                if (level.mValue == value) return level;
            }
            return NONE;
        }
    }
}

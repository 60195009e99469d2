// Stand-in for SafeDK's stack-frame record (an SDK-monitoring service, not rebuilt): a frame with
// the SDK package it belongs to; a frame of the app's own code is marked "application".
package com.safedk.android.analytics.crashreport;

public class StackFrameInfo {
    private final StackTraceElement element;
    private final String sdkPackage;

    public StackFrameInfo(StackTraceElement element) {
        this(element, CrashReportBuilder.APPLICATION_MARKER);
    }

    public StackFrameInfo(StackTraceElement element, String sdkPackage) {
        this.element = element;
        this.sdkPackage = sdkPackage;
    }

    public String getSdkPackage() {
        return sdkPackage;
    }

    public StackTraceElement getStackTraceElement() {
        return element;
    }

    public void setFrameIndex(int frameIndex) {
    }
}

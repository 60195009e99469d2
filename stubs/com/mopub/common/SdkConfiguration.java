// Stand-in for the MoPub SDK (an ad mediation service, not rebuilt): the initialisation settings,
// made with Builder and handed to MoPub.initializeSdk.
package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builder collects the ad unit id, the log level (INFO unless set) and the settings for each
 * adapter, where a repeated adapter name replaces the earlier entry; the built object reads them
 * back only in toString.
 */
public final class SdkConfiguration {
    private final String mAdUnitId;
    private final MoPubLog.LogLevel mLogLevel;
    private final Map<String, Map<String, String>> mMediatedNetworkConfigurations;

    private SdkConfiguration(Builder builder) {
        mAdUnitId = builder.mAdUnitId;
        mLogLevel = builder.mLogLevel;
        mMediatedNetworkConfigurations = builder.mMediatedNetworkConfigurations;
    }

    @Override
    public String toString() {
        return "ad unit " + mAdUnitId + ", log level " + mLogLevel + ", networks " + mMediatedNetworkConfigurations;
    }

    public static class Builder {
        private final String mAdUnitId;
        private MoPubLog.LogLevel mLogLevel = MoPubLog.LogLevel.INFO;
        private final Map<String, Map<String, String>> mMediatedNetworkConfigurations =
                new LinkedHashMap<String, Map<String, String>>();

        public Builder(String adUnitId) {
            mAdUnitId = adUnitId;
        }

        public Builder withLogLevel(MoPubLog.LogLevel logLevel) {
            mLogLevel = logLevel;
            return this;
        }

        public Builder withMediatedNetworkConfiguration(String adapterConfigurationClassName, Map<String, String> configuration) {
            mMediatedNetworkConfigurations.put(adapterConfigurationClassName, configuration);
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(this);
        }
    }
}

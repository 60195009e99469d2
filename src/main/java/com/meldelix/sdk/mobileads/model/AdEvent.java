package com.meldelix.sdk.mobileads.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An analytics event: a name and its parameters, plus the row id once it is stored in the
 * event queue. Its JSON form, {"name": ..., "params": {...}}, is what is uploaded.
 */
public class AdEvent {
    public static final String LOG_TAG = AdEvent.class.getSimpleName();

    private final String mName;
    private final JSONObject mParams;
    private Long mId;

    public AdEvent(String name) {
        this(name, null);
    }

    /**
     * @param params Copied, so later changes to either object stay apart; null starts empty.
     */
    public AdEvent(String name, JSONObject params) {
        mName = name;
        JSONObject copy;
        try {
            copy = params == null ? new JSONObject() : new JSONObject(params.toString());
        } catch (JSONException e) {
            copy = new JSONObject();
        }
        mParams = copy;
    }

    public String getName() {
        return mName;
    }

    public JSONObject getParams() {
        return mParams;
    }

    public boolean hasKey(String key) {
        return mParams.has(key);
    }

    /**
     * Sets a parameter; a null value leaves the key out.
     */
    public void set(String key, Object value) {
        try {
            mParams.putOpt(key, value);
        } catch (JSONException e) {
            // a non-finite number is left out
        }
    }

    public Long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", mName);
            json.put("params", mParams);
        } catch (JSONException e) {
            // a null name is left out
        }
        return json;
    }

    @Override
    public String toString() {
        return toJSON().toString();
    }

    public enum FailedSelectAdsCause {
        Offline("offline"), Http("http"), AuthException("authException"), AuthExpired("authExpired"),
        NoData("noData"), InvalidData("invalidData");

        public final String causeString;

        FailedSelectAdsCause(String causeString) {
            this.causeString = causeString;
        }
    }

    public enum FailedAdCause {
        AdAbandoned("adAbandoned"), DisplayFailed("displayFailed"), LoadFailed("loadFailed"),
        MemoryThreshold("memoryThreshold"), NoAd("noAd"), Unfulfilled("unfulfilled");

        public final String causeString;

        FailedAdCause(String causeString) {
            this.causeString = causeString;
        }
    }

    public enum FailedLoadAdCause {
        AdAbandoned("adAbandoned"), InvalidSelectAdsResult("invalidSelectAdsResult"),
        LoadLineItemFailed("loadLineItemFailed"), LoadingContinued("loadingContinued"),
        MemoryThreshold("memoryThreshold"), NoSelectAdsResult("noSelectAdsResult"), Timeout("timeout"),
        Unfulfilled("unfulfilled");

        public final String causeString;

        FailedLoadAdCause(String causeString) {
            this.causeString = causeString;
        }
    }

    public enum FailedLoadLineItemCause {
        AdAbandoned("adAbandoned"), ContentUnsupported("contentUnsupported"), InvalidContent("invalidContent"),
        InvalidLineItem("invalidLineItem"), LoadContentFailed("loadContentFailed"),
        LoadContentTimeout("loadContentTimeout"), ProviderFailed("providerFailed");

        public final String causeString;

        FailedLoadLineItemCause(String causeString) {
            this.causeString = causeString;
        }
    }

    public enum DiscardCause {
        Destroyed("destroyed"), PrecacheExpired("precacheExpired");

        public final String causeString;

        DiscardCause(String causeString) {
            this.causeString = causeString;
        }
    }

    public enum DisplayState {
        Displayed("displayed"), Idle("idle"), Opening("opening"), Waiting("waiting");

        public final String stateString;

        DisplayState(String stateString) {
            this.stateString = stateString;
        }
    }

    public enum RestartState {
        Complete("complete"), Loading("loading"), Never("never");

        public final String stateString;

        RestartState(String stateString) {
            this.stateString = stateString;
        }
    }

    public enum MemoryState {
        AfterPrecache("afterPrecache"), AfterShow("afterShow"), BeforePrecache("beforePrecache"), BeforeShow("beforeShow");

        public final String memoryString;

        MemoryState(String memoryString) {
            this.memoryString = memoryString;
        }
    }

    /**
     * The causes of an unfulfilled ad as a bit mask, written in decimal: cause code n sets bit n.
     * The ad engine sends its own mask, to which the client adds its codes.
     */
    public static class UnfulfilledBitmask {
        private long mMask;

        public UnfulfilledBitmask() {
        }

        /**
         * @param bitmask A decimal mask; text that is not one starts from 0.
         */
        public UnfulfilledBitmask(String bitmask) {
            try {
                mMask = Long.parseLong(bitmask.trim());
            } catch (NumberFormatException | NullPointerException e) {
                mMask = 0;
            }
        }

        /**
         * @param causeCode 0 to 62; other codes are ignored.
         */
        public void addCauseCode(int causeCode) {
            if (causeCode >= 0 && causeCode < 63) {
                mMask |= 1L << causeCode;
            }
        }

        public String getBitmask() {
            return Long.toString(mMask);
        }
    }
}

/*
 * Parses one ad content JSON object into read-only fields. The constructor uses org.json opt
 * getters, so a missing key yields 0, an empty string or the given fallback rather than an
 * exception, and only a null object throws. String-coded values map to the nested enums without
 * regard to case, and each enum has its own fallback for unknown text. The payload type is
 * resolved before the payload so that processPayload can prefix protocol-relative URL payloads.
 * Opacity is clamped and scaled to a float.
 */
package com.meldelix.sdk.mobileads.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AdContent {

    /** {@link AdContent} parsing interface constants. */
    public interface Json {
        static final String ID = "id";
        static final String PUB_ID = "publisherId";
        static final String CONTENT_TYPE = "type";
        static final String SUBTYPE = "subtype";
        static final String PAYLOAD_TYPE = "payloadType";
        static final String PAYLOAD = "payload";
        static final String PAYLOAD_BASE_URL = "payloadBaseUrl";
        static final String BITRATE = "bitrate";
        static final String TEXT = "text";
        static final String SUBTEXT = "subtext";
        static final String VIDEO_PROGRESS_TYPE = "videoProgressType";
        static final String CLASS = "class";
        static final String VENDOR_INTEGRATION_CODE = "vendorIntegrationCode";
        static final String W2E_VENDOR_INTEGRATION_CODE = "w2eVendorIntegrationCode";
        static final String BACKGROUND_OPACITY = "opacity";
        static final String ZONE_ID = "zoneId";
        static final String THIRD_PARTY_USER_ID = "thirdPartyUserId";
        static final String WIDTH = "width";
        static final String HEIGHT = "height";
        static final String SIZE_TYPE = "sizeType";
    }

    /** Represents the progress bar type for videos. */
    public enum ProgressType {
        TIMER ("TIMER"),
        POWER_BAR ("powerBar"),
        NONE ("none");

        private final String mJsonValue;

        ProgressType(String jsonValue) {
            mJsonValue = jsonValue;
        }

        public String getJsonValue() { return mJsonValue; }

        /**
         * Matches without regard to case, so "timer" and "TIMER" both give TIMER, while unknown or
         * empty text gives NONE.
         */
        public static ProgressType getProgressTypeForJsonValue(String jsonValue) {
            for (ProgressType progressType : values()) {
                if (progressType.getJsonValue().equalsIgnoreCase(jsonValue)) { return progressType; }
            }
            return NONE;
        }
    }

    /** Represents the ad content contentClass. */
    public enum ContentClass {
        CONTENT ("content"),
        BRANDED_ASSET ("brandedAsset"),
        THIRDPARTY ("thirdParty"),
        UNSUPPORTED ("unsupported");

        private final String mJsonValue;

        ContentClass(String jsonValue) {
            mJsonValue = jsonValue;
        }

        public String getJsonValue() { return mJsonValue; }

        /**
         * Uses the same case-insensitive match as ProgressType, so "ThirdParty" gives THIRDPARTY,
         * and anything unrecognised gives UNSUPPORTED.
         */
        public static ContentClass getContentClassForJsonValue(String jsonValue) {
            for (ContentClass contentClass : values()) {
                if (contentClass.getJsonValue().equalsIgnoreCase(jsonValue)) { return contentClass; }
            }
            return UNSUPPORTED;
        }
    }

    /** The populated payload type returned with the ad. */
    public enum PayloadType {
        HTML ("HTML"),
        URL ("URL");

        private final String mJsonValue;

        PayloadType(String jsonValue) {
            mJsonValue = jsonValue;
        }

        @SuppressWarnings("unused")
        public String getJsonValue() { return mJsonValue; }

        /**
         * Unknown, empty or null text falls back to URL, since equalsIgnoreCase returns false for
         * null.
         */
        public static PayloadType getPayloadTypeForJsonValue(String jsonValue) {
            for (PayloadType payloadType : values()) {
                if (payloadType.mJsonValue != null && payloadType.mJsonValue.equalsIgnoreCase(jsonValue)) {
                    return payloadType;
                }
            }
            // Default
            return URL;
        }
    }

    final private static String HTTP_MODIFIER = "http:";

    final private long mId;
    final private String mSubType;
    final private String mPayload;
    final private PayloadType mPayloadType;
    final private String mPayloadBaseUrl;
    final private int mBitrate;
    final private String mOfferText;
    final private String mOfferSubText;
    final private ProgressType mVideoProgressType;
    final private ContentClass mContentClass;
    final private String mVic;

    /** Third party user id */
    final private String m3pUserId;
    final private int mHeight;
    final private int mWidth;
    final private String mSizeType;
    /**
     * The constructor always overwrites this initial value.
     */
    private float mOpacity = 1;

    public AdContent(JSONObject jsonObject) 
            throws JSONException {
        // Only a null object throws, and missing individual values fall back to defaults.
        if (jsonObject == null) throw new JSONException("json is null");
        // A missing id gives 0.
        mId = jsonObject.optLong(Json.ID);
        mSubType = jsonObject.optString(Json.SUBTYPE);
        // This must run before the payload line. processPayload reads getPayloadType, and while
        // mPayloadType is still unassigned it would see null and skip the http: prefix.
        mPayloadType = PayloadType.getPayloadTypeForJsonValue(jsonObject.optString(Json.PAYLOAD_TYPE));
        mPayload = processPayload(jsonObject.optString(Json.PAYLOAD));
        // Passing null as the fallback makes a missing base URL null, whereas the other strings
        // here become empty.
        mPayloadBaseUrl = jsonObject.optString(Json.PAYLOAD_BASE_URL, null);
        mBitrate = jsonObject.optInt(Json.BITRATE);
        mOfferText = jsonObject.optString(Json.TEXT);
        mOfferSubText = jsonObject.optString(Json.SUBTEXT);
        mVideoProgressType = ProgressType.getProgressTypeForJsonValue(jsonObject.optString(Json.VIDEO_PROGRESS_TYPE));
        mContentClass = ContentClass.getContentClassForJsonValue(jsonObject.optString(Json.CLASS));
        // Fall back to the W2E field name for the VIC
        mVic = jsonObject.optString(Json.VENDOR_INTEGRATION_CODE, jsonObject.optString(Json.W2E_VENDOR_INTEGRATION_CODE));
        // When neither the vendor integration key nor the W2E key is present, the code above ends
        // up as an empty string.
        m3pUserId = jsonObject.optString(Json.THIRD_PARTY_USER_ID);
        // Ensure opacity value is in int 0-100 range
        mOpacity = (float) (Math.max(0, Math.min(100, jsonObject.optInt(Json.BACKGROUND_OPACITY, 100))) / 100.0f);
        // Missing dimensions give 0.
        mHeight = jsonObject.optInt(Json.HEIGHT);
        mWidth = jsonObject.optInt(Json.WIDTH);
        mSizeType = jsonObject.optString(Json.SIZE_TYPE);
    }

    public long getId() { return mId; }

    public String getSubType() { return mSubType; }

    /** @return returns appropriate payload based on PayloadType at construction.
               In the case of an HTML payload it is simply a pass-through. When Ad type is
               URL and the payload starts with "//", it is prefixed with "http:". */
    public String getPayload() { return mPayload; }

    public PayloadType getPayloadType() { return mPayloadType; }

    public String getPayloadBaseUrl() { return mPayloadBaseUrl; }

    public int getBitrate() { return mBitrate; }

    public String getOfferText() { return mOfferText; }

    public ContentClass getContentClass() { return mContentClass; }

    public ProgressType getVideoProgressType() { return mVideoProgressType; }

    public String getVic() { return mVic; }

    public int getHeight() { return mHeight; }

    public int getWidth() { return mWidth; }

    public String getSizeType() { return mSizeType; }

    public String get3pUserId() {return m3pUserId;}

    /**
     * @return a float value in the [0, 1] range, where 1 represents 100% opacity
     *
     * Note that the API itself returns an int in the [0, 100] range
     */
    public float getOpacity() {return mOpacity;}

    /*** Private Methods */

    private String processPayload(String payload) {
        if ((getPayloadType() == AdContent.PayloadType.URL) &&
                (payload != null) && (payload.length() > 0)) {
            if (payload.startsWith("//")) {
                payload = HTTP_MODIFIER + payload;
            }
        }
        return payload;
    }

}

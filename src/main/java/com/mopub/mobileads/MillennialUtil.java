/*
 * Builds a "demandSource#creativeId" label from a CreativeInfo, reading both parts through SafeDK
 * wrappers. Each wrapper logs the call, returns DexBridge's empty String object when the SDK is
 * disabled, and otherwise times the real getter between startMeasure and stopMeasure.
 */
package com.mopub.mobileads;

import com.millennialmedia.CreativeInfo;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

class MillennialUtil {

    static String getNetworkCreativeId(CreativeInfo creativeInfo) {
        // Placeholders used when creativeInfo is null or a getter returns null; each part falls
        // back on its own.
        String demandSource  = "demandSource_missing";
        String creativeId    = "creativeId_missing";

        if (creativeInfo != null) {
            String creativeInfoDemandSource = safedk_CreativeInfo_getDemandSource(creativeInfo);
            demandSource = (creativeInfoDemandSource != null) ? creativeInfoDemandSource : demandSource;
            String creativeInfoCreativeId   = safedk_CreativeInfo_getCreativeId(creativeInfo);
            creativeId   = (creativeInfoCreativeId   != null) ? creativeInfoCreativeId   : creativeId;
        }

        // For demand source "x" and a null creative id this gives "x#creativeId_missing"; a null
        // creativeInfo gives "demandSource_missing#creativeId_missing".
        return String.format("%s#%s", demandSource, creativeId);
    }

    /**
     * The caller's null check on creativeInfo comes before this call, since p0 is dereferenced
     * here.
     */
    public static String safedk_CreativeInfo_getCreativeId(CreativeInfo p0) {
        Logger.d("MillennialMedia|SafeDK: Call> Lcom/millennialmedia/CreativeInfo;->getCreativeId()Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.millennialmedia")) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.millennialmedia",
                "Lcom/millennialmedia/CreativeInfo;->getCreativeId()Ljava/lang/String;");
        String creativeId = p0.getCreativeId();
        instance.stopMeasure("Lcom/millennialmedia/CreativeInfo;->getCreativeId()Ljava/lang/String;");
        return creativeId;
    }

    /**
     * Same logging, SDK check and timing as the creative-id wrapper, applied to getDemandSource().
     */
    public static String safedk_CreativeInfo_getDemandSource(CreativeInfo p0) {
        Logger.d("MillennialMedia|SafeDK: Call> Lcom/millennialmedia/CreativeInfo;->getDemandSource()Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.millennialmedia")) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.millennialmedia",
                "Lcom/millennialmedia/CreativeInfo;->getDemandSource()Ljava/lang/String;");
        String demandSource = p0.getDemandSource();
        instance.stopMeasure("Lcom/millennialmedia/CreativeInfo;->getDemandSource()Ljava/lang/String;");
        return demandSource;
    }

}

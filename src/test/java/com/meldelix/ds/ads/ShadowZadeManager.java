/*
 * Robolectric shadow that swaps ZadeManager's native methods for Java recorders. Each void native
 * adds one line to calls through record, and the single boolean native answers with
 * validationEnabled. ZadeManagerTest clears calls and resets validationEnabled in setup, then
 * waits for exact lines in calls, so the line format below is what both files agree on. Some
 * natives record only part of their arguments, so the expected strings must use only the recorded
 * parts.
 */
package com.meldelix.ds.ads;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Records the natives ZadeManager sends to the game, each as "name arg arg ...". */
@Implements(ZadeManager.class)
public class ShadowZadeManager {
    /**
     * Wrapped with Collections.synchronizedList so each add from record and each contains from the
     * test's polling is atomic, because natives can be recorded while the test is waiting. Entries
     * stay in call order.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /** What the game answers to IsZadeValidationEnabledForRewardSlot_jni. */
    public static boolean validationEnabled;

    /**
     * Joins the name and each argument with single spaces through StringBuilder.append(Object). A
     * null prints as "null", a boolean as "true" or "false" and an int as its digits, and with no
     * arguments the line is just the name. For example, record("onDismissedRewardedAd",
     * "rewarded_video", true) adds "onDismissedRewardedAd rewarded_video true". A string that
     * contains spaces is not quoted, so its words look like separate arguments.
     */
    private static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name);
        for (Object arg : args) {
            call.append(' ').append(arg);
        }
        calls.add(call.toString());
    }

    @Implementation protected static void sessionStartSuccessful_jni(String id, String name) { record("sessionStartSuccessful", id, name); }
    @Implementation protected static void sessionStartFailure_jni(String id, String name) { record("sessionStartFailure", id, name); }
    @Implementation protected static void mediatorSdkInitializationFinished_jni(String zone, String message) { record("mediatorSdkInitializationFinished", zone, message); }
    @Implementation protected static void onLoadedBannerAd_jni(String zone) { record("onLoadedBannerAd", zone); }
    @Implementation protected static void onDisplayedBannerAd_jni(String zone) { record("onDisplayedBannerAd", zone); }
    @Implementation protected static void onClickedBannerAd_jni(String zone) { record("onClickedBannerAd", zone); }
    @Implementation protected static void onFailedBannerAd_jni(String zone) { record("onFailedBannerAd", zone); }
    /**
     * The zone is recorded before the message, which is the order
     * memoryThresholdFailuresReachTheGameWithZoneFirst expects.
     */
    @Implementation protected static void onFailedMemoryThresholdForBannerAd_jni(String zone, String message) { record("onFailedMemoryThresholdForBannerAd", zone, message); }
    @Implementation protected static void onLoadedInterstitialAd_jni(String zone) { record("onLoadedInterstitialAd", zone); }
    @Implementation protected static void onFailedToLoadInterstitialAd_jni(String zone) { record("onFailedToLoadInterstitialAd", zone); }
    @Implementation protected static void onDisplayedInterstitialAd_jni(String zone) { record("onDisplayedInterstitialAd", zone); }
    @Implementation protected static void onSkippedInterstitialAd_jni(String zone) { record("onSkippedInterstitialAd", zone); }
    @Implementation protected static void onFailedToDisplayInterstitialAd_jni(String zone) { record("onFailedToDisplayInterstitialAd", zone); }
    /**
     * The boolean follows the zone as "true" or "false", and tests match the whole line including
     * it.
     */
    @Implementation protected static void onDismissedInterstitialAd_jni(String zone, boolean action) { record("onDismissedInterstitialAd", zone, action); }
    @Implementation protected static void onClickedInterstitialAd_jni(String zone) { record("onClickedInterstitialAd", zone); }
    @Implementation protected static void onFailedMemoryThresholdForInterstitialAd_jni(String zone, String message) { record("onFailedMemoryThresholdForInterstitialAd", zone, message); }
    @Implementation protected static void onLoadedPrestitialAd_jni(String zone) { record("onLoadedPrestitialAd", zone); }
    @Implementation protected static void onFailedToLoadPrestitialAd_jni(String zone) { record("onFailedToLoadPrestitialAd", zone); }
    @Implementation protected static void onDisplayedPrestitialAd_jni(String zone) { record("onDisplayedPrestitialAd", zone); }
    @Implementation protected static void onSkippedPrestitialAd_jni(String zone) { record("onSkippedPrestitialAd", zone); }
    @Implementation protected static void onSkippedPrestitialAdLoad_jni(String zone) { record("onSkippedPrestitialAdLoad", zone); }
    @Implementation protected static void onFailedToDisplayPrestitialAd_jni(String zone) { record("onFailedToDisplayPrestitialAd", zone); }
    @Implementation protected static void onDismissedPrestitialAd_jni(String zone, boolean action) { record("onDismissedPrestitialAd", zone, action); }
    @Implementation protected static void onClickedPrestitialAd_jni(String zone) { record("onClickedPrestitialAd", zone); }
    @Implementation protected static void onFailedMemoryThresholdForPrestitialAd_jni(String zone, String message) { record("onFailedMemoryThresholdForPrestitialAd", zone, message); }
    @Implementation protected static void onLoadedRewardedAd_jni(String zone) { record("onLoadedRewardedAd", zone); }
    @Implementation protected static void onFailedToLoadRewardedAd_jni(String zone) { record("onFailedToLoadRewardedAd", zone); }
    @Implementation protected static void onDisplayedRewardedAd_jni(String zone) { record("onDisplayedRewardedAd", zone); }
    @Implementation protected static void onFailedToDisplayRewardedAd_jni(String zone) { record("onFailedToDisplayRewardedAd", zone); }
    @Implementation protected static void onExpiredRewardedAd_jni(String zone) { record("onExpiredRewardedAd", zone); }
    @Implementation protected static void onDismissedRewardedAd_jni(String zone, boolean action) { record("onDismissedRewardedAd", zone, action); }
    @Implementation protected static void onFailedMemoryThresholdForRewardedAd_jni(String zone, String message) { record("onFailedMemoryThresholdForRewardedAd", zone, message); }
    /**
     * This is recorded during ShowRewardedAd itself, and ZadeManagerTest checks for it straight
     * after that call without waiting.
     */
    @Implementation protected static void CacheRequestedRewadedAdData_jni(String zone) { record("CacheRequestedRewadedAdData", zone); }
    /**
     * Has no arguments, so the recorded line is the bare name, which the credit tests look for.
     */
    @Implementation protected static void RewardedAdCreditProcessStart_jni() { record("RewardedAdCreditProcessStart"); }
    @Implementation protected static void RewardedAdCreditProcessEnd_jni() { record("RewardedAdCreditProcessEnd"); }
    /**
     * Ignores the zone and records nothing, so every slot gets the same answer. Tests set the flag
     * before Init.
     */
    @Implementation protected static boolean IsZadeValidationEnabledForRewardSlot_jni(String zone) { return validationEnabled; }
    @Implementation protected static void processCredit_jni(int count, String zone, String claim, String claimSignature, String payload, String payloadSignature, String impressionId) {
        // Only count, zone and claim are kept. The signatures, payload and impression id are
        // dropped, so a line reads "processCredit 1 rewarded_video " followed by the claim.
        record("processCredit", count, zone, claim);
    }
    /**
     * Keeps type, value and zone and drops the impression id and count, giving lines such as
     * "delayedCredit coins 10 rewarded_video".
     */
    @Implementation protected static void delayedCredit_jni(String type, String value, String zone, String impressionId, int count) { record("delayedCredit", type, value, zone); }
    /**
     * Keeps the code and the zone and leaves out the impression id.
     */
    @Implementation protected static void processCreditFailed_jni(String code, String zone, String impressionId) { record("processCreditFailed", code, zone); }
    @Implementation protected static void logCount_jni(String counter, String kingdom, String phylum, String clazz, String family, String genus, int value, String attribute, String milestone) {
        // All nine arguments are kept in order, with the int value between genus and attribute.
        // Nulls appear as "null", so a line with no attribute or milestone ends in "0 null null".
        record("logCount", counter, kingdom, phylum, clazz, family, genus, value, attribute, milestone);
    }
}

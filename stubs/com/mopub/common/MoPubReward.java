// Stand-in for the MoPub SDK (an ad mediation service, not rebuilt): the reward of a completed
// rewarded video (its label and amount are not read).
package com.mopub.common;

public class MoPubReward {
}

// Stand-in for the Adjust SDK's attribution (an attribution service, not rebuilt): the fields read.
package com.adjust.sdk;

public class AdjustAttribution {
    public String trackerName;
    public String clickLabel;
}

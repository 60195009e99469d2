// Stand-in for the Adjust SDK's event (an attribution service, not rebuilt): token, callback
// parameters in order (null values kept) and revenue.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    private final String eventToken;
    private final Map<String, String> callbackParameters = new LinkedHashMap<String, String>();
    private String revenue = "";

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = " " + revenue + " " + currency;
    }

    @Override
    public String toString() {
        return eventToken + " " + callbackParameters + revenue;
    }
}

// Stand-in for HasOffers/TUNE MobileAppTracker's event (an attribution service, not rebuilt):
// name, attributes 1 to 5, revenue and currency.
package com.mobileapptracker;

import java.util.Arrays;

public class MATEvent {
    private final String name;
    private final String[] attributes = new String[5];
    private String revenue = "";
    private String currency = "";

    public MATEvent(String name) {
        this.name = name;
    }

    public MATEvent withCurrencyCode(String currency) {
        this.currency = " " + currency;
        return this;
    }

    public MATEvent withRevenue(double revenue) {
        this.revenue = " " + revenue;
        return this;
    }

    public MATEvent withAttribute1(String value) { attributes[0] = value; return this; }
    public MATEvent withAttribute2(String value) { attributes[1] = value; return this; }
    public MATEvent withAttribute3(String value) { attributes[2] = value; return this; }
    public MATEvent withAttribute4(String value) { attributes[3] = value; return this; }
    public MATEvent withAttribute5(String value) { attributes[4] = value; return this; }

    @Override
    public String toString() {
        return name + " " + Arrays.toString(attributes) + revenue + currency;
    }
}

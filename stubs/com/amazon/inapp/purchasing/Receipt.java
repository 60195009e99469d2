// Stand-in for Amazon In-App Purchasing v1 (a billing service, not rebuilt): the receipt of a granted
// purchase.
package com.amazon.inapp.purchasing;

public final class Receipt {
    private final String sku;

    public Receipt(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}

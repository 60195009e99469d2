// Stand-in for Amazon In-App Purchasing v1 (a billing service, not rebuilt): what receives the
// answers to the requests, on the main thread.
package com.amazon.inapp.purchasing;

public interface PurchasingObserver {
    void onGetUserIdResponse(GetUserIdResponse response);

    void onPurchaseResponse(PurchaseResponse response);
}

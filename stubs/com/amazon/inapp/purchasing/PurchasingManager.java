// Stand-in for Amazon In-App Purchasing v1 (a billing service, not rebuilt): the requests. Each
// gets a new request id and its answer is posted to the registered observer on the main thread:
// the user is the one stand-in user, and a purchase always fails (nothing is ever paid).
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class PurchasingManager {
    static final String USER_ID = "amazon-standin-user";
    private static PurchasingObserver observer;

    public static synchronized void registerObserver(PurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
    }

    public static String initiateGetUserIdRequest() {
        final String requestId = UUID.randomUUID().toString();
        answer(new Runnable() {
            @Override
            public void run() {
                observer().onGetUserIdResponse(new GetUserIdResponse(
                        GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, USER_ID));
            }
        });
        return requestId;
    }

    public static String initiatePurchaseRequest(String sku) {
        final String requestId = UUID.randomUUID().toString();
        answer(new Runnable() {
            @Override
            public void run() {
                observer().onPurchaseResponse(new PurchaseResponse(
                        PurchaseResponse.PurchaseRequestStatus.FAILED, null));
            }
        });
        return requestId;
    }

    private static synchronized PurchasingObserver observer() {
        return observer;
    }

    private static void answer(Runnable response) {
        if (observer() != null) {
            new Handler(Looper.getMainLooper()).post(response);
        }
    }
}

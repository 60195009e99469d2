/*
 * Bridges Amazon in-app purchasing. AmazonPayments_Start registers a purchasing observer bound to
 * this instance and requests the user id, so it must run before purchases are requested;
 * onPurchase is implemented in native code.
 */
package com.ixberio.amazonpayments;

import android.util.Log;

import com.amazon.inapp.purchasing.PurchasingManager;

public class AmazonPayments {
	
	public static void print(String s) {
		Log.v("AmazonPayments", s);
	}
	
	public void AmazonPayments_Start() {
		IxberioPurchasingObserver observer = new IxberioPurchasingObserver(this);
		PurchasingManager.registerObserver(observer);
		PurchasingManager.initiateGetUserIdRequest();
	}
	
	public void AmazonPayments_Resume() {
		try {
			PurchasingManager.initiateGetUserIdRequest();
		} catch (Exception e) {	}
	}
	
	public void AmazonPayments_RequestPurchase(String item) {
		String requestId = PurchasingManager.initiatePurchaseRequest(item);
		print(""+requestId);
	}
	
	/**
	 * Always reports true without any check.
	 */
	public boolean AmazonPayments_Available() {
		return true;
	}
	
	native void onPurchase(String message);
}

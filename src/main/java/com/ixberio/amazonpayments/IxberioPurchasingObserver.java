package com.ixberio.amazonpayments;

import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingObserver;

/**
 * Receives Amazon's answers for AmazonPayments. It keeps the user id and tells the game the result
 * of each purchase through onPurchase: "SUCCESSFUL:" followed by the SKU when it was granted,
 * otherwise the status name, e.g. "FAILED".
 */
class IxberioPurchasingObserver implements PurchasingObserver {

	/**
	 * The Amazon user of the last successful user-id answer, null until then.
	 */
	static volatile String userId;

	private final AmazonPayments payments;

	IxberioPurchasingObserver(AmazonPayments payments) {
		this.payments = payments;
	}

	@Override
	public void onGetUserIdResponse(GetUserIdResponse response) {
		AmazonPayments.print("user id " + response.getUserIdRequestStatus() + ": " + response.getUserId());
		if (response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
			userId = response.getUserId();
		}
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		PurchaseResponse.PurchaseRequestStatus status = response.getPurchaseRequestStatus();
		String message = status == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL
				? status + ":" + response.getReceipt().getSku() : status.name();
		AmazonPayments.print("purchase " + message);
		payments.onPurchase(message);
	}
}

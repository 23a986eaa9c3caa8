package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Stand-in for Google Play's in-app billing service: the AIDL interface that the Play Store app serves
 * (bound with the action com.android.vending.billing.InAppBillingService.BIND). There is no store here:
 * whatever the binder, the service answers that billing is unavailable, so nothing is ever bought.
 * Only the members that DonateActivity calls.
 */
public interface IInAppBillingService {

	/** Answer: RESPONSE_CODE (0 = OK), and BUY_INTENT (a PendingIntent) when OK. */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	public static abstract class Stub {
		private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

		public static IInAppBillingService asInterface(IBinder obj) {
			return new IInAppBillingService() {
				public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
						String developerPayload) {
					Bundle answer = new Bundle();
					answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
					return answer;
				}
			};
		}
	}
}

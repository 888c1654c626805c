package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay payment service (billing): no payment can be made here, so every order
 * answers unpaid (6001). Only a test may set it to answer paid (9000).
 */
public class PayTask {
	private static boolean paid;

	public PayTask(Activity activity) {
		// no payment screen to show over it
	}

	public static void setPaidForTest(boolean paidForTest) {
		paid = paidForTest;
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (paid) {
			return "resultStatus={9000};memo={};result={}";
		}
		return "resultStatus={6001};memo={支付未完成};result={}";
	}
}

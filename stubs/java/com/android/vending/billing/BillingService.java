package com.android.vending.billing;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the store's in-app billing service, which can't be had here. Every purchase
 * answers unpaid; only a test's own call to setPaid makes it answer paid for a product.
 */
public final class BillingService {

	private static final Set<String> paidProducts = new HashSet<String>();

	/** Asks for the product; true when it is paid for. */
	public static synchronized boolean purchase(Context context, String productId) {
		return paidProducts.contains(productId);
	}

	/** For tests only: makes purchases of the product answer paid or unpaid. */
	public static synchronized void setPaid(String productId, boolean paid) {
		if (paid) {
			paidProducts.add(productId);
		} else {
			paidProducts.remove(productId);
		}
	}
}

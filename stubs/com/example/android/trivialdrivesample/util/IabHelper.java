/*
 * Stand-in for the in-app billing helper and the app store's billing service, which can't be had
 * here. It answers unpaid: the inventory owns nothing and the purchase flow fails. Only a test's
 * own call to setOwnedForTest marks a SKU owned. Like the real helper, it answers on the main
 * looper.
 */
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {
	private static final Set<String> owned = Collections.synchronizedSet(new HashSet<String>());
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	/**
	 * Context and key are ignored here; the real helper keeps them to bind the billing service and
	 * verify purchase signatures.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For tests only: no app code, start or setting calls this. */
	public static void setOwnedForTest(String sku, boolean isOwned) {
		if (isOwned)
			owned.add(sku);
		else
			owned.remove(sku);
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		handler.post(() -> listener.onIabSetupFinished(new IabResult(true, "Setup successful")));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(false, Collections.<String>emptyList(), listener);
	}

	/**
	 * No setup check is made here, while the real helper throws IllegalStateException when this is
	 * called before setup has finished.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory(new HashSet<String>(owned),
				querySkuDetails ? moreSkus : Collections.<String>emptyList());
		handler.post(() -> listener.onQueryInventoryFinished(new IabResult(true, "Inventory refreshed"), inventory));
	}

	public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		handler.post(() -> {
			if (owned.contains(sku))
				listener.onIabPurchaseFinished(new IabResult(true, "Purchase successful"), new Purchase(sku));
			else
				listener.onIabPurchaseFinished(new IabResult(false, "Not bought: the billing stand-in answers unpaid"), null);
		});
	}

	/** The stand-in starts no purchase activity, so no result is its own. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}

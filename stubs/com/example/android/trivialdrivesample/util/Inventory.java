/*
 * Stand-in for the in-app billing helper's inventory, which can't be had here: the SKUs owned and
 * the details of those asked for.
 */
package com.example.android.trivialdrivesample.util;

import java.util.List;
import java.util.Set;

public class Inventory {
	private final Set<String> owned;
	private final List<String> detailed;

	Inventory(Set<String> owned, List<String> detailed) {
		this.owned = owned;
		this.detailed = detailed;
	}

	public boolean hasPurchase(String sku) {
		return owned.contains(sku);
	}

	/** The details of a SKU asked for, or null. */
	public SkuDetails getSkuDetails(String sku) {
		// A new object each call, unlike the real inventory's stored one.
		return detailed.contains(sku) ? new SkuDetails() : null;
	}
}

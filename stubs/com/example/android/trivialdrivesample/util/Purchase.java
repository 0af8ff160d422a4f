/*
 * Stand-in for the in-app billing helper's purchase, which can't be had here.
 */
package com.example.android.trivialdrivesample.util;

public class Purchase {
	/**
	 * Holds only the SKU.
	 */
	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}

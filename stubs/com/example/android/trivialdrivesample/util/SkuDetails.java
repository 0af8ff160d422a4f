/*
 * Stand-in for the in-app billing helper's SKU details, which can't be had here: the store is not
 * asked, so the price is a placeholder and says so.
 */
package com.example.android.trivialdrivesample.util;

public class SkuDetails {
	public String getPrice() {
		return "0.00 (stand-in price)";
	}
}

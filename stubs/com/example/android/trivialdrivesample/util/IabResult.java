/*
 * Stand-in for the in-app billing helper's result, which can't be had here.
 */
package com.example.android.trivialdrivesample.util;

public class IabResult {
	private final boolean success;
	private final String message;

	/**
	 * Takes a success flag, not a response code.
	 */
	IabResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailure() {
		return !success;
	}

	@Override
	public String toString() {
		return "IabResult: " + message;
	}
}

/*
 * Holds two strings set once in the constructor and read through two getters; there are no
 * setters, and neither value is checked for null.
 */
package com.norrira.wordsrepeat;

/**
 * One row of the word list: a word and its translation.
 */
public class CustomObject {
	private String title;
	private String traslate;

	public CustomObject(String title, String traslate) {
		this.title = title;
		this.traslate = traslate;
	}

	public String getTitle() {
		return title;
	}

	public String getTraslate() {
		return traslate;
	}
}

/*
 * Reuses Language as it is, except that the constructor sets the inherited module field to this
 * category's own id.
 */
package com.norrira.wordsrepeat;

/**
 * The Language screen for the body-parts module.
 */
public class LanguagePartsBody extends Language {
	public LanguagePartsBody() {
		module = "5451b2c8e4b0d0972ed7520a";
	}
}

package com.norrira.wordsrepeat;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}

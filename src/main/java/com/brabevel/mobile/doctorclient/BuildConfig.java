package com.brabevel.mobile.doctorclient;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}

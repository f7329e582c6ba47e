package com.belretro.jvm.android;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}

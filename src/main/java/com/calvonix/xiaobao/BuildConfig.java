package com.calvonix.xiaobao;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}

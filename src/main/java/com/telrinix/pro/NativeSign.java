/*
 * Loads the native signing library once at class initialization and signs mac followed by pin
 * through it, yielding null on any failure.
 */
package com.telrinix.pro;

import kotlin.jvm.internal.Intrinsics;

public final class NativeSign {
  public static final NativeSign INSTANCE = new NativeSign();
  private static final boolean available;
  private NativeSign() {}

  static {
    boolean ok;
    try {
      System.loadLibrary("flysign");
      ok = true;
    } catch (Throwable t) {
      // Catching Throwable covers UnsatisfiedLinkError, so a missing library leaves the class
      // usable with available false.
      ok = false;
    }
    available = ok;
  }

  public final boolean isAvailable() { return available; }

  /** Returns signature or null if native lib not available or signing fails. */
  public final String signature(String mac, String pin) {
    Intrinsics.checkNotNullParameter(mac, "mac");
    Intrinsics.checkNotNullParameter(pin, "pin");
    if (!available) return null;
    // The native input is the plain concatenation, e.g. mac "ab" with pin "12" signs "ab12".
    try { return regSig(mac + pin); } 
    catch (Throwable ignored) { return null; }
  }

  private native String regSig(String input);
}

/*
 * Supplies NfcAuthViewModel's KeyModule value, always true, as a Dagger Factory of Boolean.
 */
package com.mibetia.sehatech.ui.viewmodel;

import dagger.internal.Factory;

public final class NfcAuthViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static NfcAuthViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return NfcAuthViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class defers creating the single INSTANCE until create first runs, and the JVM
   * initializes it only once.
   */
  private static final class InstanceHolder {
    private static final NfcAuthViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NfcAuthViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Wraps KeyModule.provide as a Dagger Factory for the DoctorsSearchViewModel key entry, so get
 * always yields a boxed true.
 */
package com.mibetia.sehatech.ui.viewmodel;

import dagger.internal.Factory;

public final class DoctorsSearchViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DoctorsSearchViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DoctorsSearchViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is built when create first touches InstanceHolder, and the JVM initializes it only
   * once, even under concurrent calls.
   */
  private static final class InstanceHolder {
    private static final DoctorsSearchViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DoctorsSearchViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

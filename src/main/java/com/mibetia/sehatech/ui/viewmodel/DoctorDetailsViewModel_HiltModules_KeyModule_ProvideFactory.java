/*
 * A Boolean factory that forwards to the key module's constant true for DoctorDetailsViewModel,
 * using one lazily built instance.
 */
package com.mibetia.sehatech.ui.viewmodel;

import dagger.internal.Factory;

public final class DoctorDetailsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DoctorDetailsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Static, so callers can get the value without an instance.
   */
  public static boolean provide() {
    return DoctorDetailsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final DoctorDetailsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DoctorDetailsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

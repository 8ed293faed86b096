/*
 * Returns the key module's true flag as a Boolean through a single factory instance kept in a lazy
 * holder class.
 */
package com.mibetia.sehatech.ui.viewmodel;

import dagger.internal.Factory;

public final class AppointmentsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * Every call returns the same instance; the factory has no fields, so there is nothing to share
   * between callers.
   */
  public static AppointmentsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AppointmentsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final AppointmentsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AppointmentsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Exposes the true value from MedicalSessionsViewModel's KeyModule as a Dagger Factory of Boolean;
 * get boxes it on each call.
 */
package com.mibetia.sehatech.ui.viewmodel;

import dagger.internal.Factory;

public final class MedicalSessionsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * Every call returns the same INSTANCE, which is created when InstanceHolder is first loaded.
   */
  public static MedicalSessionsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MedicalSessionsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final MedicalSessionsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MedicalSessionsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Wraps KeyModule.provide() as a Boolean factory for AdultVaccinationsViewModel. It shares one
 * instance because it holds no state.
 */
package com.mibetia.sehatech.ui.viewmodel;

import dagger.internal.Factory;

public final class AdultVaccinationsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // The primitive true is boxed to a Boolean on every call.
    return provide();
  }

  public static AdultVaccinationsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AdultVaccinationsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final AdultVaccinationsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AdultVaccinationsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

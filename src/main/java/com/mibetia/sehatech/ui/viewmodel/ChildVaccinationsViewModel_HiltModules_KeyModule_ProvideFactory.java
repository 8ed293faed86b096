/*
 * Exposes the key module's constant true as a Boolean factory for ChildVaccinationsViewModel.
 */
package com.mibetia.sehatech.ui.viewmodel;

import dagger.internal.Factory;

public final class ChildVaccinationsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ChildVaccinationsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ChildVaccinationsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Loading the holder class defers building the single instance until create() first runs, and
   * the JVM makes sure that build happens only once.
   */
  private static final class InstanceHolder {
    private static final ChildVaccinationsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ChildVaccinationsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Exposes SessionDetailsViewModel's KeyModule value, always true, as a Dagger Factory of Boolean;
 * get boxes it on each call.
 */
package com.mibetia.sehatech.ui.viewmodel;

import dagger.internal.Factory;

public final class SessionDetailsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * Returns the one shared INSTANCE, which InstanceHolder creates when create is first called.
   */
  public static SessionDetailsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SessionDetailsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final SessionDetailsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SessionDetailsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Supplies the true flag from AccessCodeViewModel's key module through one shared factory instance
 * that holds no state.
 */
package com.mibetia.sehatech.ui.viewmodel;

import dagger.internal.Factory;

public final class AccessCodeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AccessCodeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AccessCodeViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialised on the first create() call. The single instance is therefore
   * built lazily and only once, and the JVM guards concurrent first use.
   */
  private static final class InstanceHolder {
    private static final AccessCodeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AccessCodeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

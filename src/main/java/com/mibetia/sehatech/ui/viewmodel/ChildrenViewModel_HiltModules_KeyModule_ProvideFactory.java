/*
 * A single shared factory that returns the key module's constant true for ChildrenViewModel.
 */
package com.mibetia.sehatech.ui.viewmodel;

import dagger.internal.Factory;

public final class ChildrenViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxing turns the primitive into a Boolean to satisfy the Factory interface.
    return provide();
  }

  public static ChildrenViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ChildrenViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ChildrenViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ChildrenViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Lists ChildrenViewModel under its own class key in a ViewModel map and in a boolean map whose
 * entry is always true.
 */
package com.mibetia.sehatech.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ChildrenViewModel_HiltModules {
  /**
   * The private constructors prevent instances of the outer holder and of both modules.
   */
  private ChildrenViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ChildrenViewModel.class)
    public abstract ViewModel binds(ChildrenViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ChildrenViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

/*
 * Registers SessionDetailsViewModel with Dagger by placing two entries under one lazy class key: a
 * constant true from KeyModule and, from BindsModule, the injected view model typed as ViewModel.
 */
package com.mibetia.sehatech.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SessionDetailsViewModel_HiltModules {
  /**
   * Private so the outer class cannot be instantiated.
   */
  private SessionDetailsViewModel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SessionDetailsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SessionDetailsViewModel.class)
    public abstract ViewModel binds(SessionDetailsViewModel vm);
  }
}

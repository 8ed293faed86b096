/*
 * Registers AccessCodeViewModel in two maps keyed by its class: one maps the class to an instance,
 * and one marks the class as present with true.
 */
package com.mibetia.sehatech.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AccessCodeViewModel_HiltModules {
  private AccessCodeViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This binding places the injected view model under its own class key, so a map lookup by that
     * class yields it as a ViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(AccessCodeViewModel.class)
    public abstract ViewModel binds(AccessCodeViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AccessCodeViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

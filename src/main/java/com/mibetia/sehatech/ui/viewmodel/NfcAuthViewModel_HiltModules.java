/*
 * Registers NfcAuthViewModel with Dagger through two map entries under one lazy class key:
 * KeyModule contributes true, and BindsModule maps the key to the injected view model as a
 * ViewModel.
 */
package com.mibetia.sehatech.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class NfcAuthViewModel_HiltModules {
  private NfcAuthViewModel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(NfcAuthViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @Module
  public abstract static class BindsModule {
    /**
     * Private constructor; the abstract module is never instantiated.
     */
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(NfcAuthViewModel.class)
    public abstract ViewModel binds(NfcAuthViewModel vm);
  }
}

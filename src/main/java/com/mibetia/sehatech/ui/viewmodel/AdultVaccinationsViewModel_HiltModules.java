/*
 * Adds AdultVaccinationsViewModel, under its class key, to a map of ViewModel instances and to a
 * map of boolean flags, so a lookup keyed by class can find it.
 */
package com.mibetia.sehatech.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AdultVaccinationsViewModel_HiltModules {
  private AdultVaccinationsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    /**
     * The private constructor keeps this abstract module from being subclassed or instantiated;
     * only its binding method matters.
     */
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AdultVaccinationsViewModel.class)
    public abstract ViewModel binds(AdultVaccinationsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AdultVaccinationsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

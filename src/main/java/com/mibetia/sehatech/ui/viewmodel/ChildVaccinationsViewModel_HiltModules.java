/*
 * Places ChildVaccinationsViewModel in two maps keyed by its class: instances bound as ViewModel,
 * and a true flag marking the key.
 */
package com.mibetia.sehatech.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ChildVaccinationsViewModel_HiltModules {
  private ChildVaccinationsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ChildVaccinationsViewModel.class)
    public abstract ViewModel binds(ChildVaccinationsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ChildVaccinationsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

/*
 * Declares two map entries keyed by AppointmentsViewModel's class: a binding of the view model as
 * a ViewModel, and a true flag under the same key.
 */
package com.mibetia.sehatech.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AppointmentsViewModel_HiltModules {
  private AppointmentsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AppointmentsViewModel.class)
    public abstract ViewModel binds(AppointmentsViewModel vm);
  }

  /**
   * The flag carries no data of its own; the key it sits under is what records the class.
   */
  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AppointmentsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

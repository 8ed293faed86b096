/*
 * Registers DoctorDetailsViewModel under its class key twice: once as a ViewModel binding and once
 * as a true flag.
 */
package com.mibetia.sehatech.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DoctorDetailsViewModel_HiltModules {
  private DoctorDetailsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(DoctorDetailsViewModel.class)
    public abstract ViewModel binds(DoctorDetailsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The boolean value carries nothing beyond presence; the key is what marks
     * DoctorDetailsViewModel.
     */
    @Provides
    @IntoMap
    @LazyClassKey(DoctorDetailsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

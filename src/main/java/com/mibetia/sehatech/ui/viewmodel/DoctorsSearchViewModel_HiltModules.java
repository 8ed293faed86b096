/*
 * Registers DoctorsSearchViewModel with Dagger by contributing two map entries under the same lazy
 * class key, one holding true and one binding the view model.
 */
package com.mibetia.sehatech.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DoctorsSearchViewModel_HiltModules {
  private DoctorsSearchViewModel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DoctorsSearchViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds has no body; Dagger supplies the injected DoctorsSearchViewModel as the ViewModel map
     * value for this key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(DoctorsSearchViewModel.class)
    public abstract ViewModel binds(DoctorsSearchViewModel vm);
  }
}

/*
 * Builds DoctorDetailsViewModel from a doctor repository and a SavedStateHandle, each resolved
 * from its provider on every get() call.
 */
package com.mibetia.sehatech.ui.viewmodel;

import androidx.lifecycle.SavedStateHandle;

import com.mibetia.sehatech.domain.repository.DoctorRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DoctorDetailsViewModel_Factory implements Factory<DoctorDetailsViewModel> {
  private final Provider<DoctorRepository> doctorRepositoryProvider;

  /**
   * Held as a provider so the handle is taken when get() runs, not when the factory is made.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public DoctorDetailsViewModel_Factory(Provider<DoctorRepository> doctorRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.doctorRepositoryProvider = doctorRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public DoctorDetailsViewModel get() {
    // The repository comes first and the saved state second, matching the constructor; a new view
    // model is returned each time.
    return newInstance(doctorRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static DoctorDetailsViewModel_Factory create(
      Provider<DoctorRepository> doctorRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new DoctorDetailsViewModel_Factory(doctorRepositoryProvider, savedStateHandleProvider);
  }

  /**
   * Direct construction path that get() also uses. It does no lookup itself, so both values must
   * already be resolved.
   */
  public static DoctorDetailsViewModel newInstance(DoctorRepository doctorRepository,
      SavedStateHandle savedStateHandle) {
    return new DoctorDetailsViewModel(doctorRepository, savedStateHandle);
  }
}

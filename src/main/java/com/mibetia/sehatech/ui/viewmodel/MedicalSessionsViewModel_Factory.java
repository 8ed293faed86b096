/*
 * Builds MedicalSessionsViewModel for Dagger from four repository providers plus a
 * SavedStateHandle provider. get resolves every provider and hands the results to newInstance,
 * which calls the view model constructor; create wraps the factory constructor.
 */
package com.mibetia.sehatech.ui.viewmodel;

import androidx.lifecycle.SavedStateHandle;

import com.mibetia.sehatech.domain.repository.AuthRepository;
import com.mibetia.sehatech.domain.repository.DoctorRepository;
import com.mibetia.sehatech.domain.repository.MedicalSessionRepository;
import com.mibetia.sehatech.domain.repository.ProfileRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MedicalSessionsViewModel_Factory implements Factory<MedicalSessionsViewModel> {
  private final Provider<MedicalSessionRepository> sessionRepositoryProvider;

  private final Provider<DoctorRepository> doctorRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  /**
   * The SavedStateHandle is resolved on each get call, like the repositories, so each new view
   * model receives whatever handle the provider yields at that moment.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * Keeps the providers unresolved; nothing is looked up until get runs.
   */
  public MedicalSessionsViewModel_Factory(
      Provider<MedicalSessionRepository> sessionRepositoryProvider,
      Provider<DoctorRepository> doctorRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.doctorRepositoryProvider = doctorRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  /**
   * Resolves the providers in declaration order, with the session repository first and the
   * saved-state handle last, and returns a new view model on every call.
   */
  @Override
  public MedicalSessionsViewModel get() {
    return newInstance(sessionRepositoryProvider.get(), doctorRepositoryProvider.get(), authRepositoryProvider.get(), profileRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  /**
   * Returns a new factory on each call; no instance is cached.
   */
  public static MedicalSessionsViewModel_Factory create(
      Provider<MedicalSessionRepository> sessionRepositoryProvider,
      Provider<DoctorRepository> doctorRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new MedicalSessionsViewModel_Factory(sessionRepositoryProvider, doctorRepositoryProvider, authRepositoryProvider, profileRepositoryProvider, savedStateHandleProvider);
  }

  /**
   * Lets callers construct the view model directly with already-resolved dependencies, bypassing
   * the providers; argument order follows the constructor.
   */
  public static MedicalSessionsViewModel newInstance(MedicalSessionRepository sessionRepository,
      DoctorRepository doctorRepository, AuthRepository authRepository,
      ProfileRepository profileRepository, SavedStateHandle savedStateHandle) {
    return new MedicalSessionsViewModel(sessionRepository, doctorRepository, authRepository, profileRepository, savedStateHandle);
  }
}

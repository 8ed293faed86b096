/*
 * Builds SessionDetailsViewModel for Dagger from three repository providers and a SavedStateHandle
 * provider. get resolves them all and passes them to newInstance, which calls the constructor;
 * create wraps the factory constructor.
 */
package com.mibetia.sehatech.ui.viewmodel;

import androidx.lifecycle.SavedStateHandle;

import com.mibetia.sehatech.domain.repository.AuthRepository;
import com.mibetia.sehatech.domain.repository.MedicalSessionRepository;
import com.mibetia.sehatech.domain.repository.ProfileRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionDetailsViewModel_Factory implements Factory<SessionDetailsViewModel> {
  private final Provider<MedicalSessionRepository> sessionRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  /**
   * Resolved on each get, like the repositories, so every new view model receives the handle the
   * provider yields at that moment.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * Only stores the providers; nothing is resolved here.
   */
  public SessionDetailsViewModel_Factory(
      Provider<MedicalSessionRepository> sessionRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  /**
   * Resolves in declaration order, with the session repository first and the handle last, and
   * returns a fresh view model on every call.
   */
  @Override
  public SessionDetailsViewModel get() {
    return newInstance(sessionRepositoryProvider.get(), authRepositoryProvider.get(), profileRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static SessionDetailsViewModel_Factory create(
      Provider<MedicalSessionRepository> sessionRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new SessionDetailsViewModel_Factory(sessionRepositoryProvider, authRepositoryProvider, profileRepositoryProvider, savedStateHandleProvider);
  }

  /**
   * Direct construction with resolved values; arguments follow the SessionDetailsViewModel
   * constructor order, so adding a dependency means updating this, get, create and the constructor
   * together.
   */
  public static SessionDetailsViewModel newInstance(MedicalSessionRepository sessionRepository,
      AuthRepository authRepository, ProfileRepository profileRepository,
      SavedStateHandle savedStateHandle) {
    return new SessionDetailsViewModel(sessionRepository, authRepository, profileRepository, savedStateHandle);
  }
}

/*
 * Builds ProfileViewModel for Dagger from a ProfileRepository provider and an AuthRepository
 * provider, resolving both on each get call.
 */
package com.mibetia.sehatech.ui.viewmodel;

import com.mibetia.sehatech.domain.repository.AuthRepository;
import com.mibetia.sehatech.domain.repository.ProfileRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  /**
   * Holds the providers unresolved, so no repository is created when the factory is built.
   */
  public ProfileViewModel_Factory(Provider<ProfileRepository> profileRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  /**
   * Resolves the profile repository first, then the auth repository, and returns a new view model
   * on each call.
   */
  @Override
  public ProfileViewModel get() {
    return newInstance(profileRepositoryProvider.get(), authRepositoryProvider.get());
  }

  public static ProfileViewModel_Factory create(
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new ProfileViewModel_Factory(profileRepositoryProvider, authRepositoryProvider);
  }

  /**
   * Constructs directly from resolved repositories, in the argument order of the ProfileViewModel
   * constructor.
   */
  public static ProfileViewModel newInstance(ProfileRepository profileRepository,
      AuthRepository authRepository) {
    return new ProfileViewModel(profileRepository, authRepository);
  }
}

/*
 * Builds AccessCodeViewModel instances for the dependency graph. It keeps one provider per
 * repository, and on each get() it pulls a value from each one and passes them to the view model
 * constructor through newInstance().
 */
package com.mibetia.sehatech.ui.viewmodel;

import com.mibetia.sehatech.domain.repository.AccessGrantRepository;
import com.mibetia.sehatech.domain.repository.AuthRepository;
import com.mibetia.sehatech.domain.repository.ProfileRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AccessCodeViewModel_Factory implements Factory<AccessCodeViewModel> {
  /**
   * The fields hold providers rather than resolved values, so no repository is fetched until get()
   * runs.
   */
  private final Provider<AccessGrantRepository> accessGrantRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  public AccessCodeViewModel_Factory(
      Provider<AccessGrantRepository> accessGrantRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider) {
    this.accessGrantRepositoryProvider = accessGrantRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
  }

  @Override
  public AccessCodeViewModel get() {
    // Each call builds a new view model. Whether the repositories are fresh or shared depends on
    // how each provider is bound. The argument order must match the constructor's parameter order.
    return newInstance(accessGrantRepositoryProvider.get(), authRepositoryProvider.get(), profileRepositoryProvider.get());
  }

  public static AccessCodeViewModel_Factory create(
      Provider<AccessGrantRepository> accessGrantRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider) {
    return new AccessCodeViewModel_Factory(accessGrantRepositoryProvider, authRepositoryProvider, profileRepositoryProvider);
  }

  /**
   * Lets a caller that already holds the three repositories build the view model directly, without
   * going through providers.
   */
  public static AccessCodeViewModel newInstance(AccessGrantRepository accessGrantRepository,
      AuthRepository authRepository, ProfileRepository profileRepository) {
    return new AccessCodeViewModel(accessGrantRepository, authRepository, profileRepository);
  }
}

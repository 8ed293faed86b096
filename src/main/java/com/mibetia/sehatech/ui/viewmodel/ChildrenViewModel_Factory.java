/*
 * Builds ChildrenViewModel from child, auth and profile repositories. The factory stores only
 * providers, and each get() resolves all three before constructing a new view model.
 */
package com.mibetia.sehatech.ui.viewmodel;

import com.mibetia.sehatech.domain.repository.AuthRepository;
import com.mibetia.sehatech.domain.repository.ChildRepository;
import com.mibetia.sehatech.domain.repository.ProfileRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChildrenViewModel_Factory implements Factory<ChildrenViewModel> {
  /**
   * Each field is final and set in the constructor, so the factory's sources never change after
   * create().
   */
  private final Provider<ChildRepository> childRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  public ChildrenViewModel_Factory(Provider<ChildRepository> childRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider) {
    this.childRepositoryProvider = childRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
  }

  @Override
  public ChildrenViewModel get() {
    // Resolution happens here, not when the factory is constructed. An exception thrown by a
    // provider's get() therefore surfaces at this call.
    return newInstance(childRepositoryProvider.get(), authRepositoryProvider.get(), profileRepositoryProvider.get());
  }

  public static ChildrenViewModel_Factory create(
      Provider<ChildRepository> childRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider) {
    return new ChildrenViewModel_Factory(childRepositoryProvider, authRepositoryProvider, profileRepositoryProvider);
  }

  /**
   * Used by get(), and also usable directly by any caller that already holds the three
   * repositories.
   */
  public static ChildrenViewModel newInstance(ChildRepository childRepository,
      AuthRepository authRepository, ProfileRepository profileRepository) {
    return new ChildrenViewModel(childRepository, authRepository, profileRepository);
  }
}

/*
 * Builds DoctorsSearchViewModel from doctor, profile and auth repositories held as providers. It
 * resolves all three on each get() and constructs through newInstance().
 */
package com.mibetia.sehatech.ui.viewmodel;

import com.mibetia.sehatech.domain.repository.AuthRepository;
import com.mibetia.sehatech.domain.repository.DoctorRepository;
import com.mibetia.sehatech.domain.repository.ProfileRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DoctorsSearchViewModel_Factory implements Factory<DoctorsSearchViewModel> {
  /**
   * The field order here is doctor, profile, auth, unlike the auth-before-profile order in the
   * other factories. newInstance() follows the constructor, so keep the three aligned with it.
   */
  private final Provider<DoctorRepository> doctorRepositoryProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public DoctorsSearchViewModel_Factory(Provider<DoctorRepository> doctorRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.doctorRepositoryProvider = doctorRepositoryProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public DoctorsSearchViewModel get() {
    // Each call asks every provider once and returns a new view model.
    return newInstance(doctorRepositoryProvider.get(), profileRepositoryProvider.get(), authRepositoryProvider.get());
  }

  public static DoctorsSearchViewModel_Factory create(
      Provider<DoctorRepository> doctorRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new DoctorsSearchViewModel_Factory(doctorRepositoryProvider, profileRepositoryProvider, authRepositoryProvider);
  }

  /**
   * The argument order is what the constructor expects. All three types differ, so a mismatch
   * fails to compile.
   */
  public static DoctorsSearchViewModel newInstance(DoctorRepository doctorRepository,
      ProfileRepository profileRepository, AuthRepository authRepository) {
    return new DoctorsSearchViewModel(doctorRepository, profileRepository, authRepository);
  }
}

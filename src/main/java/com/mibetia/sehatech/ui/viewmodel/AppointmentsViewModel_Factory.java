/*
 * Builds AppointmentsViewModel from four repositories: appointments, doctors, auth and profile.
 * Each is held as a provider and resolved only when get() runs. create() and the constructor just
 * store the providers, while newInstance() does the construction and is shared by get() and by any
 * caller that already holds the repositories.
 */
package com.mibetia.sehatech.ui.viewmodel;

import com.mibetia.sehatech.domain.repository.AppointmentRepository;
import com.mibetia.sehatech.domain.repository.AuthRepository;
import com.mibetia.sehatech.domain.repository.DoctorRepository;
import com.mibetia.sehatech.domain.repository.ProfileRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppointmentsViewModel_Factory implements Factory<AppointmentsViewModel> {
  /**
   * All four providers are final and set once, so a given factory always resolves from the same
   * sources.
   */
  private final Provider<AppointmentRepository> appointmentRepositoryProvider;

  private final Provider<DoctorRepository> doctorRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  public AppointmentsViewModel_Factory(
      Provider<AppointmentRepository> appointmentRepositoryProvider,
      Provider<DoctorRepository> doctorRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider) {
    this.appointmentRepositoryProvider = appointmentRepositoryProvider;
    this.doctorRepositoryProvider = doctorRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
  }

  @Override
  public AppointmentsViewModel get() {
    // The providers are asked in this order on every call, and each call yields a new view model.
    // The four arguments line up with the constructor's parameters by type.
    return newInstance(appointmentRepositoryProvider.get(), doctorRepositoryProvider.get(), authRepositoryProvider.get(), profileRepositoryProvider.get());
  }

  public static AppointmentsViewModel_Factory create(
      Provider<AppointmentRepository> appointmentRepositoryProvider,
      Provider<DoctorRepository> doctorRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider) {
    return new AppointmentsViewModel_Factory(appointmentRepositoryProvider, doctorRepositoryProvider, authRepositoryProvider, profileRepositoryProvider);
  }

  /**
   * Takes already-resolved repositories, so it performs no lookup of its own.
   */
  public static AppointmentsViewModel newInstance(AppointmentRepository appointmentRepository,
      DoctorRepository doctorRepository, AuthRepository authRepository,
      ProfileRepository profileRepository) {
    return new AppointmentsViewModel(appointmentRepository, doctorRepository, authRepository, profileRepository);
  }
}

/*
 * Builds HomeViewModel instances for Dagger from eight providers. The factory instance holds the
 * providers and resolves each one on every get call, while the static newInstance does the actual
 * construction and can also be called directly with ready dependencies. create is how the factory
 * is made, and it just forwards to the constructor.
 */
package com.mibetia.sehatech.ui.viewmodel;

import com.mibetia.sehatech.data.SupabasePreferences;
import com.mibetia.sehatech.domain.repository.AccessGrantRepository;
import com.mibetia.sehatech.domain.repository.AppointmentRepository;
import com.mibetia.sehatech.domain.repository.AuthRepository;
import com.mibetia.sehatech.domain.repository.ChildRepository;
import com.mibetia.sehatech.domain.repository.MedicalSessionRepository;
import com.mibetia.sehatech.domain.repository.ProfileRepository;
import com.mibetia.sehatech.domain.repository.VaccinationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  /**
   * Provider fields are resolved only inside get, never at construction, so building the factory
   * does not create any repository.
   */
  private final Provider<AccessGrantRepository> accessGrantRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<ChildRepository> childRepositoryProvider;

  private final Provider<MedicalSessionRepository> medicalSessionRepositoryProvider;

  private final Provider<AppointmentRepository> appointmentRepositoryProvider;

  private final Provider<VaccinationRepository> vaccinationRepositoryProvider;

  /**
   * Supplies the SupabasePreferences object passed last to the HomeViewModel constructor.
   */
  private final Provider<SupabasePreferences> prefsProvider;

  /**
   * Stores the providers without null checks, so a null provider only fails later, when get
   * dereferences it.
   */
  public HomeViewModel_Factory(Provider<AccessGrantRepository> accessGrantRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<ChildRepository> childRepositoryProvider,
      Provider<MedicalSessionRepository> medicalSessionRepositoryProvider,
      Provider<AppointmentRepository> appointmentRepositoryProvider,
      Provider<VaccinationRepository> vaccinationRepositoryProvider,
      Provider<SupabasePreferences> prefsProvider) {
    this.accessGrantRepositoryProvider = accessGrantRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.childRepositoryProvider = childRepositoryProvider;
    this.medicalSessionRepositoryProvider = medicalSessionRepositoryProvider;
    this.appointmentRepositoryProvider = appointmentRepositoryProvider;
    this.vaccinationRepositoryProvider = vaccinationRepositoryProvider;
    this.prefsProvider = prefsProvider;
  }

  /**
   * Each call resolves all eight providers in field order and returns a fresh HomeViewModel, so
   * two calls give two view models even if the providers return shared repositories.
   */
  @Override
  public HomeViewModel get() {
    return newInstance(accessGrantRepositoryProvider.get(), authRepositoryProvider.get(), profileRepositoryProvider.get(), childRepositoryProvider.get(), medicalSessionRepositoryProvider.get(), appointmentRepositoryProvider.get(), vaccinationRepositoryProvider.get(), prefsProvider.get());
  }

  /**
   * Static counterpart of the constructor; it returns a new factory each time rather than a cached
   * one.
   */
  public static HomeViewModel_Factory create(
      Provider<AccessGrantRepository> accessGrantRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<ChildRepository> childRepositoryProvider,
      Provider<MedicalSessionRepository> medicalSessionRepositoryProvider,
      Provider<AppointmentRepository> appointmentRepositoryProvider,
      Provider<VaccinationRepository> vaccinationRepositoryProvider,
      Provider<SupabasePreferences> prefsProvider) {
    return new HomeViewModel_Factory(accessGrantRepositoryProvider, authRepositoryProvider, profileRepositoryProvider, childRepositoryProvider, medicalSessionRepositoryProvider, appointmentRepositoryProvider, vaccinationRepositoryProvider, prefsProvider);
  }

  /**
   * Passes the arguments straight through in the order the HomeViewModel constructor declares
   * them; adding a dependency means changing this signature, get, create and the constructor
   * together.
   */
  public static HomeViewModel newInstance(AccessGrantRepository accessGrantRepository,
      AuthRepository authRepository, ProfileRepository profileRepository,
      ChildRepository childRepository, MedicalSessionRepository medicalSessionRepository,
      AppointmentRepository appointmentRepository, VaccinationRepository vaccinationRepository,
      SupabasePreferences prefs) {
    return new HomeViewModel(accessGrantRepository, authRepository, profileRepository, childRepository, medicalSessionRepository, appointmentRepository, vaccinationRepository, prefs);
  }
}

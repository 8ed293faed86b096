/*
 * Builds AdultVaccinationsViewModel from a single vaccination repository provider, resolving it on
 * each get() call rather than when the factory is constructed.
 */
package com.mibetia.sehatech.ui.viewmodel;

import com.mibetia.sehatech.domain.repository.VaccinationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdultVaccinationsViewModel_Factory implements Factory<AdultVaccinationsViewModel> {
  private final Provider<VaccinationRepository> vaccinationRepositoryProvider;

  public AdultVaccinationsViewModel_Factory(
      Provider<VaccinationRepository> vaccinationRepositoryProvider) {
    this.vaccinationRepositoryProvider = vaccinationRepositoryProvider;
  }

  @Override
  public AdultVaccinationsViewModel get() {
    // Every call produces a new view model, using whatever repository the provider hands back at
    // that moment.
    return newInstance(vaccinationRepositoryProvider.get());
  }

  public static AdultVaccinationsViewModel_Factory create(
      Provider<VaccinationRepository> vaccinationRepositoryProvider) {
    return new AdultVaccinationsViewModel_Factory(vaccinationRepositoryProvider);
  }

  /**
   * Direct construction path for callers that already hold a repository.
   */
  public static AdultVaccinationsViewModel newInstance(
      VaccinationRepository vaccinationRepository) {
    return new AdultVaccinationsViewModel(vaccinationRepository);
  }
}

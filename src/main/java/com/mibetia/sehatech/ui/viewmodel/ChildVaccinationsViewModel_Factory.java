/*
 * Builds ChildVaccinationsViewModel from a vaccination repository, a child repository and a
 * SavedStateHandle. It pulls each from its provider when get() runs and hands them to the
 * constructor through newInstance().
 */
package com.mibetia.sehatech.ui.viewmodel;

import androidx.lifecycle.SavedStateHandle;

import com.mibetia.sehatech.domain.repository.ChildRepository;
import com.mibetia.sehatech.domain.repository.VaccinationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChildVaccinationsViewModel_Factory implements Factory<ChildVaccinationsViewModel> {
  private final Provider<VaccinationRepository> vaccinationRepositoryProvider;

  private final Provider<ChildRepository> childRepositoryProvider;

  /**
   * The SavedStateHandle comes from a provider, like the repositories. Each get() therefore
   * receives whatever handle that provider supplies at the moment of the call, rather than one
   * fixed when the factory was built.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public ChildVaccinationsViewModel_Factory(
      Provider<VaccinationRepository> vaccinationRepositoryProvider,
      Provider<ChildRepository> childRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.vaccinationRepositoryProvider = vaccinationRepositoryProvider;
    this.childRepositoryProvider = childRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ChildVaccinationsViewModel get() {
    // Three provider calls produce one new view model. The arguments follow the constructor's
    // order: vaccination repository, child repository, then saved state.
    return newInstance(vaccinationRepositoryProvider.get(), childRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static ChildVaccinationsViewModel_Factory create(
      Provider<VaccinationRepository> vaccinationRepositoryProvider,
      Provider<ChildRepository> childRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new ChildVaccinationsViewModel_Factory(vaccinationRepositoryProvider, childRepositoryProvider, savedStateHandleProvider);
  }

  /**
   * Builds the view model without providers, from values already in hand.
   */
  public static ChildVaccinationsViewModel newInstance(VaccinationRepository vaccinationRepository,
      ChildRepository childRepository, SavedStateHandle savedStateHandle) {
    return new ChildVaccinationsViewModel(vaccinationRepository, childRepository, savedStateHandle);
  }
}

/*
 * Supplies VaccinationRepositoryImpl to Dagger. get() fetches a SupabaseClient from the stored
 * provider and passes it to newInstance, so each call returns a separate repository. This factory
 * keeps no instance of its own.
 */
package com.mibetia.sehatech.data.repository_impl;

import dagger.internal.Factory;

import io.github.jan.supabase.SupabaseClient;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class VaccinationRepositoryImpl_Factory implements Factory<VaccinationRepositoryImpl> {
  private final Provider<SupabaseClient> supabaseProvider;

  public VaccinationRepositoryImpl_Factory(Provider<SupabaseClient> supabaseProvider) {
    this.supabaseProvider = supabaseProvider;
  }

  @Override
  public VaccinationRepositoryImpl get() {
    return newInstance(supabaseProvider.get());
  }

  // Stores the provider without calling it; the client is first requested when get() runs.
  public static VaccinationRepositoryImpl_Factory create(
      Provider<SupabaseClient> supabaseProvider) {
    return new VaccinationRepositoryImpl_Factory(supabaseProvider);
  }

  public static VaccinationRepositoryImpl newInstance(SupabaseClient supabase) {
    return new VaccinationRepositoryImpl(supabase);
  }
}

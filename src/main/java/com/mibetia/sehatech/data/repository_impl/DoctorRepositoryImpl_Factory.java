/*
 * Supplies DoctorRepositoryImpl to Dagger. Each get() fetches a SupabaseClient from the stored
 * provider and builds a new repository through newInstance. Nothing is cached in this factory.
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
public final class DoctorRepositoryImpl_Factory implements Factory<DoctorRepositoryImpl> {
  private final Provider<SupabaseClient> supabaseProvider;

  public DoctorRepositoryImpl_Factory(Provider<SupabaseClient> supabaseProvider) {
    this.supabaseProvider = supabaseProvider;
  }

  @Override
  public DoctorRepositoryImpl get() {
    return newInstance(supabaseProvider.get());
  }

  public static DoctorRepositoryImpl_Factory create(Provider<SupabaseClient> supabaseProvider) {
    return new DoctorRepositoryImpl_Factory(supabaseProvider);
  }

  // Direct construction path for callers that already hold a client; get() delegates here after
  // resolving the provider.
  public static DoctorRepositoryImpl newInstance(SupabaseClient supabase) {
    return new DoctorRepositoryImpl(supabase);
  }
}

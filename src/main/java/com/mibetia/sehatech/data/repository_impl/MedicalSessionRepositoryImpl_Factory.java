/*
 * Supplies MedicalSessionRepositoryImpl to Dagger. get() asks the stored provider for a
 * SupabaseClient and passes it to newInstance, so every call constructs a separate repository.
 * This class holds no instance between calls.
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
public final class MedicalSessionRepositoryImpl_Factory implements Factory<MedicalSessionRepositoryImpl> {
  private final Provider<SupabaseClient> supabaseProvider;

  public MedicalSessionRepositoryImpl_Factory(Provider<SupabaseClient> supabaseProvider) {
    this.supabaseProvider = supabaseProvider;
  }

  @Override
  public MedicalSessionRepositoryImpl get() {
    return newInstance(supabaseProvider.get());
  }

  // Only captures the provider; no client is requested until get() is called on the returned
  // factory.
  public static MedicalSessionRepositoryImpl_Factory create(
      Provider<SupabaseClient> supabaseProvider) {
    return new MedicalSessionRepositoryImpl_Factory(supabaseProvider);
  }

  public static MedicalSessionRepositoryImpl newInstance(SupabaseClient supabase) {
    return new MedicalSessionRepositoryImpl(supabase);
  }
}

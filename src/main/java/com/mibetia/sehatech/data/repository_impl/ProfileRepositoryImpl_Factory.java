/*
 * Supplies ProfileRepositoryImpl to Dagger. Each get() pulls a SupabaseClient from the stored
 * provider and hands it to newInstance, which constructs a new repository. No repository is kept
 * between calls.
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
public final class ProfileRepositoryImpl_Factory implements Factory<ProfileRepositoryImpl> {
  private final Provider<SupabaseClient> supabaseClientProvider;

  public ProfileRepositoryImpl_Factory(Provider<SupabaseClient> supabaseClientProvider) {
    this.supabaseClientProvider = supabaseClientProvider;
  }

  @Override
  public ProfileRepositoryImpl get() {
    return newInstance(supabaseClientProvider.get());
  }

  public static ProfileRepositoryImpl_Factory create(
      Provider<SupabaseClient> supabaseClientProvider) {
    return new ProfileRepositoryImpl_Factory(supabaseClientProvider);
  }

  // Builds the repository from a client the caller supplies, without going through the provider;
  // get() uses this same path.
  public static ProfileRepositoryImpl newInstance(SupabaseClient supabaseClient) {
    return new ProfileRepositoryImpl(supabaseClient);
  }
}

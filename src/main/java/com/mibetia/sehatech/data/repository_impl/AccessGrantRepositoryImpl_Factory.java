/*
 * Supplies AccessGrantRepositoryImpl to Dagger. get() asks the stored provider for a
 * SupabaseClient and passes it to newInstance, which constructs the repository. Nothing is cached
 * here, so each get() call returns a separate repository.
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
public final class AccessGrantRepositoryImpl_Factory implements Factory<AccessGrantRepositoryImpl> {
  private final Provider<SupabaseClient> supabaseProvider;

  public AccessGrantRepositoryImpl_Factory(Provider<SupabaseClient> supabaseProvider) {
    this.supabaseProvider = supabaseProvider;
  }

  @Override
  public AccessGrantRepositoryImpl get() {
    return newInstance(supabaseProvider.get());
  }

  // Only stores the provider; the provider is not called until get() runs.
  public static AccessGrantRepositoryImpl_Factory create(Provider<SupabaseClient> supabaseProvider) {
    return new AccessGrantRepositoryImpl_Factory(supabaseProvider);
  }

  public static AccessGrantRepositoryImpl newInstance(SupabaseClient supabase) {
    return new AccessGrantRepositoryImpl(supabase);
  }
}

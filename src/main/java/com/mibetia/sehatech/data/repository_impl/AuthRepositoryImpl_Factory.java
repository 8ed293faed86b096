/*
 * Supplies AuthRepositoryImpl to Dagger. get() pulls a SupabaseClient from the stored provider and
 * hands it to newInstance, so every call yields a separate repository built on whatever client the
 * provider returns at that moment.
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
public final class AuthRepositoryImpl_Factory implements Factory<AuthRepositoryImpl> {
  private final Provider<SupabaseClient> supabaseClientProvider;

  public AuthRepositoryImpl_Factory(Provider<SupabaseClient> supabaseClientProvider) {
    this.supabaseClientProvider = supabaseClientProvider;
  }

  @Override
  public AuthRepositoryImpl get() {
    // This is the only place the provider is called; the constructor and create() just keep it.
    return newInstance(supabaseClientProvider.get());
  }

  public static AuthRepositoryImpl_Factory create(
      Provider<SupabaseClient> supabaseClientProvider) {
    return new AuthRepositoryImpl_Factory(supabaseClientProvider);
  }

  public static AuthRepositoryImpl newInstance(SupabaseClient supabaseClient) {
    return new AuthRepositoryImpl(supabaseClient);
  }
}

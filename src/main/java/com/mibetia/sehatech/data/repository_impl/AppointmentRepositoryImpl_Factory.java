/*
 * Supplies AppointmentRepositoryImpl to Dagger by pairing a provider of SupabaseClient with the
 * repository constructor. Each get() fetches a client and builds a new repository around it, with
 * no caching in this class.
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
public final class AppointmentRepositoryImpl_Factory implements Factory<AppointmentRepositoryImpl> {
  private final Provider<SupabaseClient> supabaseProvider;

  public AppointmentRepositoryImpl_Factory(Provider<SupabaseClient> supabaseProvider) {
    this.supabaseProvider = supabaseProvider;
  }

  @Override
  public AppointmentRepositoryImpl get() {
    return newInstance(supabaseProvider.get());
  }

  public static AppointmentRepositoryImpl_Factory create(
      Provider<SupabaseClient> supabaseProvider) {
    return new AppointmentRepositoryImpl_Factory(supabaseProvider);
  }

  // Builds the repository from a client the caller already holds, bypassing the provider; get()
  // also routes through here.
  public static AppointmentRepositoryImpl newInstance(SupabaseClient supabase) {
    return new AppointmentRepositoryImpl(supabase);
  }
}

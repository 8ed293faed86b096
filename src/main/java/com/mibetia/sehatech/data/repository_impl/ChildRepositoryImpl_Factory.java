/*
 * Supplies ChildRepositoryImpl to Dagger. Each get() fetches a SupabaseClient from the stored
 * provider and passes it to newInstance, which constructs a new repository. No instance is kept
 * here.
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
public final class ChildRepositoryImpl_Factory implements Factory<ChildRepositoryImpl> {
  private final Provider<SupabaseClient> supabaseProvider;

  public ChildRepositoryImpl_Factory(Provider<SupabaseClient> supabaseProvider) {
    this.supabaseProvider = supabaseProvider;
  }

  @Override
  public ChildRepositoryImpl get() {
    return newInstance(supabaseProvider.get());
  }

  // Wraps the provider without calling it; the client is first requested in get().
  public static ChildRepositoryImpl_Factory create(Provider<SupabaseClient> supabaseProvider) {
    return new ChildRepositoryImpl_Factory(supabaseProvider);
  }

  public static ChildRepositoryImpl newInstance(SupabaseClient supabase) {
    return new ChildRepositoryImpl(supabase);
  }
}

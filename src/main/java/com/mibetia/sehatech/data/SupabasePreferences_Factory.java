/*
 * Builds SupabasePreferences for Dagger. get() takes a Context from the stored provider on each
 * call and hands it to newInstance, so every call constructs a separate preferences object.
 * newInstance can be called directly when a Context is already at hand.
 */
package com.mibetia.sehatech.data;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SupabasePreferences_Factory implements Factory<SupabasePreferences> {
  private final Provider<Context> contextProvider;

  public SupabasePreferences_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SupabasePreferences get() {
    return newInstance(contextProvider.get());
  }

  public static SupabasePreferences_Factory create(Provider<Context> contextProvider) {
    return new SupabasePreferences_Factory(contextProvider);
  }

  public static SupabasePreferences newInstance(Context context) {
    return new SupabasePreferences(context);
  }
}

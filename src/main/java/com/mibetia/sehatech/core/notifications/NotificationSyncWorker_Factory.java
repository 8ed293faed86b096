/*
 * Builds NotificationSyncWorker from the app context and worker parameters given per call, plus a
 * SupabaseClient drawn from the stored provider on each get. It is not a Dagger Factory, because
 * its get takes arguments. NotificationSyncWorker_AssistedFactory_Impl calls it from create.
 */
package com.mibetia.sehatech.core.notifications;

import android.content.Context;

import androidx.work.WorkerParameters;

import io.github.jan.supabase.SupabaseClient;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class NotificationSyncWorker_Factory {
  private final Provider<SupabaseClient> supabaseProvider;

  public NotificationSyncWorker_Factory(Provider<SupabaseClient> supabaseProvider) {
    this.supabaseProvider = supabaseProvider;
  }

  public NotificationSyncWorker get(Context appContext, WorkerParameters params) {
    return newInstance(appContext, params, supabaseProvider.get());
  }

  public static NotificationSyncWorker_Factory create(
      Provider<SupabaseClient> supabaseProvider) {
    return new NotificationSyncWorker_Factory(supabaseProvider);
  }

  public static NotificationSyncWorker newInstance(Context appContext, WorkerParameters params,
      SupabaseClient supabase) {
    return new NotificationSyncWorker(appContext, params, supabase);
  }
}

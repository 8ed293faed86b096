/*
 * Implements the assisted worker factory by passing create(context, params) straight to a
 * NotificationSyncWorker_Factory, which adds the Supabase client itself. Both static methods wrap
 * one new implementation in an InstanceFactory, so every get() on the returned provider yields
 * that same object. The two methods differ only in the declared provider type they return.
 */
package com.mibetia.sehatech.core.notifications;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class NotificationSyncWorker_AssistedFactory_Impl implements NotificationSyncWorker_AssistedFactory {
  private final NotificationSyncWorker_Factory delegateFactory;

  NotificationSyncWorker_AssistedFactory_Impl(NotificationSyncWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public NotificationSyncWorker create(Context context, WorkerParameters params) {
    return delegateFactory.get(context, params);
  }

  public static Provider<NotificationSyncWorker_AssistedFactory> create(
      NotificationSyncWorker_Factory delegateFactory) {
    return InstanceFactory.create(new NotificationSyncWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<NotificationSyncWorker_AssistedFactory> createFactoryProvider(
      NotificationSyncWorker_Factory delegateFactory) {
    return InstanceFactory.create(new NotificationSyncWorker_AssistedFactory_Impl(delegateFactory));
  }
}

/*
 * Binds the NotificationSyncWorker assisted factory into a Dagger map of worker factories, keyed
 * by the worker's fully qualified class name string.
 */
package com.mibetia.sehatech.core.notifications;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface NotificationSyncWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.mibetia.sehatech.core.notifications.NotificationSyncWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(NotificationSyncWorker_AssistedFactory factory);
}

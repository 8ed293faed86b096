/*
 * Declares, for Dagger, an assisted factory that builds NotificationSyncWorker from a context and
 * worker parameters supplied at creation time.
 */
package com.mibetia.sehatech.core.notifications;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface NotificationSyncWorker_AssistedFactory extends WorkerAssistedFactory<NotificationSyncWorker> {
}

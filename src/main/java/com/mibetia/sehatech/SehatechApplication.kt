/*
 * Application class for Hilt; WorkManager takes its configuration from here and builds workers
 * through the injected Hilt factory, so workers can receive injected dependencies.
 */
package com.mibetia.sehatech

import android.app.Application

import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration

import dagger.hilt.android.HiltAndroidApp

import javax.inject.Inject

@HiltAndroidApp(Application::class)
class SehatechApplication : Hilt_SehatechApplication(), Configuration.Provider {

    @Inject
    lateinit var workerFactory: HiltWorkerFactory

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .build()
}

/*
 * Passes each NFC tag given to onTagDiscovered on to whoever is collecting scannedTags at that
 * moment, through one shared singleton instance.
 */
package com.mibetia.sehatech.core

import android.nfc.Tag
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

@Singleton
class NfcManager @Inject constructor() {

    // A hot Flow that broadcasts discovered tags to any active collector
    private val _scannedTags = MutableSharedFlow<Tag>(replay = 0, extraBufferCapacity = 1)
    val scannedTags: SharedFlow<Tag> = _scannedTags.asSharedFlow()

    fun onTagDiscovered(tag: Tag) {
        // With no replay, a tag emitted while nothing collects is dropped; if the one-slot buffer
        // is full, tryEmit fails without suspending and the tag is lost.
        _scannedTags.tryEmit(tag)
    }
}

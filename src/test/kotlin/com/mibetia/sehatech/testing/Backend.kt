/*
 * Keeps one SupabaseStub per test run, started on first use and stopped by a JVM shutdown hook,
 * and resets it before each test through prepare.
 */
package com.mibetia.sehatech.testing

import android.content.Context
import com.mibetia.sehatech.data.SupabasePreferences
import keystore.stub.FakeAndroidKeyStore
import supabase.stub.SupabaseStub

/** The Supabase replacement for the whole test run, and the app's setting pointed at it. */
object Backend {
    val stub: SupabaseStub by lazy {
        // lazy starts the server once per JVM, so all test classes share it.
        SupabaseStub().start().also { Runtime.getRuntime().addShutdownHook(Thread(it::stop)) }
    }

    /** Empties the server, installs the keystore stand-in and points the app's setting at it. */
    fun prepare(context: Context): SupabaseStub {
        FakeAndroidKeyStore.install()
        stub.reset()
        // The preferences are written after the reset, so the app reads the current url and anon
        // key.
        SupabasePreferences(context).apply {
            supabaseUrl = stub.url
            supabaseKey = stub.anonKey
        }
        return stub
    }
}

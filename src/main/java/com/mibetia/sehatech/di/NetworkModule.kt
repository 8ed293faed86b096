/*
 * Builds the one SupabaseClient that Hilt gives to every class in the app-wide component that asks
 * for it. The client is created once per process with the database, auth, file storage and
 * realtime plugins installed. Auth sessions are saved to a private SharedPreferences file, so a
 * signed-in user stays signed in after the app restarts.
 */
package com.mibetia.sehatech.di

import android.content.Context
import com.mibetia.sehatech.data.SupabasePreferences
import com.russhwolf.settings.SharedPreferencesSettings
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.SettingsSessionManager
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.realtime.Realtime
import io.github.jan.supabase.storage.Storage
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /**
     * The project's URL and key come from SupabasePreferences when set there, so a run can point
     * the app at another server; otherwise the built-in values are used.
     */
    @Provides
    @Singleton
    fun provideSupabaseClient(
        @ApplicationContext context: Context,
        preferences: SupabasePreferences
    ): SupabaseClient {
        // Only a null from SupabasePreferences selects the fallback; any non-null stored value is
        // passed on unchanged. Because the client is a singleton, later changes to the preferences
        // take effect only after the process restarts.
        return createSupabaseClient(
            supabaseUrl = preferences.supabaseUrl ?: "https://project-ref.supabase.example",
            supabaseKey = preferences.supabaseKey ?: "YOUR_SUPABASE_PUBLISHABLE_KEY"
        ) {
            install(Postgrest)
            install(Auth) {
                // The session survives restarts in the app's own SharedPreferences.
                sessionManager = SettingsSessionManager(
                    SharedPreferencesSettings(context.getSharedPreferences("supabase_session", Context.MODE_PRIVATE))
                )
            }
            install(Storage)
            install(Realtime)
        }
    }
}

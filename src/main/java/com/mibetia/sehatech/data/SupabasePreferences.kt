/*
 * Stores a URL, a key and a set of completed campaign vaccine identifiers in one private
 * SharedPreferences file. Each property reads the file on every get and writes on every set
 * through apply, which returns before the write reaches disk.
 */
package com.mibetia.sehatech.data

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class SupabasePreferences @Inject constructor(
    @ApplicationContext context: Context
) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    var supabaseUrl: String?
        get() = prefs.getString(KEY_SUPABASE_URL, null)
        set(value) = prefs.edit().putString(KEY_SUPABASE_URL, value).apply()

    var supabaseKey: String?
        get() = prefs.getString(KEY_SUPABASE_KEY, null)
        set(value) = prefs.edit().putString(KEY_SUPABASE_KEY, value).apply()

    /**
     * A missing entry reads as an empty set, and each assignment replaces the whole stored set.
     */
    var completedCampaignVaccines: Set<String>
        get() = prefs.getStringSet(KEY_COMPLETED_CAMPAIGNS, emptySet()) ?: emptySet()
        set(value) = prefs.edit().putStringSet(KEY_COMPLETED_CAMPAIGNS, value).apply()

    companion object {
        private const val PREFS_NAME = "supabase_prefs"
        private const val KEY_SUPABASE_URL = "supabase_url"
        private const val KEY_SUPABASE_KEY = "supabase_key"
        private const val KEY_COMPLETED_CAMPAIGNS = "completed_campaigns"
    }
}

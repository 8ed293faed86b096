package com.mibetia.sehatech.core.notifications

import android.content.Context
import android.content.SharedPreferences
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Persists the reminders the app has scheduled.
 *
 * Stored as a JSON array in its own [SharedPreferences] file.
 */
class ReminderStore(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Unknown keys are ignored so that stored entries with extra fields still decode instead of
     * hitting the catch and wiping the whole store.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /** Adds or replaces a reminder, keyed by its [ScheduledReminder.uniqueId]. */
    fun save(reminder: ScheduledReminder) {
        // Replacing drops the old entry and appends the new one, so an updated reminder moves to
        // the end of the order.
        val current = all().filterNot { it.uniqueId == reminder.uniqueId }
        write(current + reminder)
    }

    /** Removes the reminder with [uniqueId], if present. */
    fun remove(uniqueId: Int) {
        write(all().filterNot { it.uniqueId == uniqueId })
    }

    /** Returns every persisted reminder, in insertion order. */
    fun all(): List<ScheduledReminder> {
        // A missing key means nothing has been saved yet, which is not an error.
        val raw = prefs.getString(KEY_REMINDERS, null) ?: return emptyList()
        return try {
            json.decodeFromString(ListSerializer(ScheduledReminder.serializer()), raw)
        } catch (e: Exception) {
            // A corrupt blob is dropped so the store starts clean.
            prefs.edit().remove(KEY_REMINDERS).apply()
            emptyList()
        }
    }

    /**
     * Returns only the reminders that are still in the future.
     */
    fun pending(now: Long = System.currentTimeMillis()): List<ScheduledReminder> =
        all().filter { it.triggerAtMillis > now }

    /**
     * Drops reminders whose trigger time has already passed.
     */
    fun prune(now: Long = System.currentTimeMillis()) {
        // The comparison is strict, so a reminder due exactly at now is removed.
        write(all().filter { it.triggerAtMillis > now })
    }

    private fun write(reminders: List<ScheduledReminder>) {
        prefs.edit().putString(
            KEY_REMINDERS,
            json.encodeToString(ListSerializer(ScheduledReminder.serializer()), reminders),
        ).apply()
    }

    private companion object {
        const val PREFS_NAME = "sehatech_reminders"
        const val KEY_REMINDERS = "scheduled"
    }
}

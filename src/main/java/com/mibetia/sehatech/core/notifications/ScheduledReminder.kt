package com.mibetia.sehatech.core.notifications

import kotlinx.serialization.Serializable

/**
 * Persisted record of a scheduled reminder.
 *
 * @property uniqueId Stable identifier of the reminder.
 * @property triggerAtMillis Wall-clock time (epoch millis) the reminder is due.
 * @property title Notification title.
 * @property body Notification body copy.
 * @property isVaccine Whether this is a vaccine reminder.
 * @property childName Optional child this reminder concerns (vaccine reminders).
 * @property vaccineName Optional vaccine name (vaccine reminders).
 */
@Serializable
data class ScheduledReminder(
    val uniqueId: Int,
    val triggerAtMillis: Long,
    val title: String,
    val body: String,
    val isVaccine: Boolean = false,
    val childName: String? = null,
    val vaccineName: String? = null,
)

/*
 * Schedules reminders 24 hours before an appointment or a vaccine due date by registering
 * broadcasts to AppointmentReminderReceiver with AlarmManager. It also records each armed reminder
 * in ReminderStore. Both schedule methods drop reminders whose time has already passed, then hand
 * off to arm. cancelById undoes both the OS alarm and the stored entry. Each PendingIntent uses
 * the reminder's uniqueId as its request code, and that shared code is how cancelling and
 * re-arming reach the same alarm.
 */
package com.mibetia.sehatech.core.notifications

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import java.time.Duration
import java.time.Instant

class AlarmScheduler(private val context: Context) {

    private val store = ReminderStore(context)

    fun schedule24HourReminder(appointmentId: String, doctorName: String, appointmentDatetime: String, notes: String?) {
        try {
            // Instant.parse accepts only ISO-8601 instant text. Any other format throws, the catch
            // below swallows it, and no reminder is scheduled.
            val appointmentTime = Instant.parse(appointmentDatetime)
            val reminderTime = appointmentTime.minus(Duration.ofHours(24))

            // If the appointment is less than 24 hours away, the reminder time is already in the
            // past, so no alarm is set at all.
            if (reminderTime.isBefore(Instant.now())) return

            // The request code is appointmentId.hashCode(), the same value cancelReminder derives.
            // Scheduling the same appointment again replaces its alarm instead of adding a second
            // one.
            arm(
                ScheduledReminder(
                    uniqueId = appointmentId.hashCode(),
                    triggerAtMillis = reminderTime.toEpochMilli(),
                    title = doctorName,
                    body = notes ?: ""
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun scheduleVaccinationReminder(childName: String, vaccineName: String, dueDateMillis: Long, uniqueId: Int) {
        // For example, a due time of 1,000,000,000 ms gives 1,000,000,000 − 86,400,000 =
        // 913,600,000 ms.
        val reminderTimeMillis = dueDateMillis - Duration.ofHours(24).toMillis()

        if (reminderTimeMillis <= System.currentTimeMillis()) return

        arm(
            ScheduledReminder(
                uniqueId = uniqueId,
                triggerAtMillis = reminderTimeMillis,
                title = vaccineName,
                body = "تذكير: لقاح $vaccineName لـ $childName مستحق غداً",
                isVaccine = true,
                childName = childName,
                vaccineName = vaccineName
            )
        )
    }

    /**
     * This matches only if given the exact appointmentId string that was passed when scheduling.
     */
    fun cancelReminder(appointmentId: String) {
        cancelById(appointmentId.hashCode())
    }

    fun cancelById(uniqueId: Int) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // PendingIntent matching ignores extras, so this bare intent with the same request code
        // finds the one built in arm.
        val intent = Intent(context, AppointmentReminderReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(
            context, uniqueId, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        alarmManager.cancel(pendingIntent)
        // The stored entry is removed even if no alarm was registered, so a later boot will not
        // re-arm it.
        store.remove(uniqueId)
    }

    /**
     * Single arming path. Every caller funnels through here so that persistence
     * (source of truth for reboot re-arming) cannot drift from what is actually
     * registered with the OS. [persist] is false when re-arming from boot, since
     * the reminder is already on disk.
     */
    fun arm(reminder: ScheduledReminder, persist: Boolean = true) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, AppointmentReminderReceiver::class.java).apply {
            putExtra("DOCTOR_NAME", reminder.title)
            putExtra("NOTES", reminder.body)
            putExtra("NOTIFICATION_ID", reminder.uniqueId)
            if (reminder.isVaccine) {
                putExtra("IS_VACCINE", true)
                putExtra("CHILD_NAME", reminder.childName)
                putExtra("VACCINE_NAME", reminder.vaccineName)
            }
        }
        // FLAG_UPDATE_CURRENT overwrites the extras of an existing PendingIntent that has the same
        // request code, so the latest title and body win.
        val pendingIntent = PendingIntent.getBroadcast(
            context, reminder.uniqueId, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        try {
            // Exact alarms need explicit permission from Android 12 on.
            val canExact = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                alarmManager.canScheduleExactAlarms()
            if (canExact) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, reminder.triggerAtMillis, pendingIntent)
            } else {
                // Approximate, but still delivered in Doze — better than dropping it.
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, reminder.triggerAtMillis, pendingIntent)
            }
            // The reminder is saved only after the OS call returns. If arming throws, nothing is
            // persisted and a reboot will not resurrect it.
            if (persist) store.save(reminder)
        } catch (e: SecurityException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

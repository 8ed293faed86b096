/*
 * Tests reminders end to end under Robolectric, reading what was armed and posted from the shadow
 * AlarmManager and NotificationManager. Appointment and vaccine reminders are scheduled through
 * AlarmScheduler, and each alarm's saved intent is passed by hand to AppointmentReminderReceiver.
 * The boot test broadcasts BOOT_COMPLETED and then checks that ReminderStore and the armed alarms
 * agree. The sync test seeds notification_outbox on the backend from Backend.prepare, runs
 * NotificationSyncWorker through a fresh WorkManager and waits for it to finish before checking
 * notifications and sent_at.
 */
package com.mibetia.sehatech.core.notifications

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.mibetia.sehatech.testing.Accounts
import com.mibetia.sehatech.testing.Backend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.time.Instant

/** Reminder alarms and their notifications, re-arming after boot, the outbox sync. */
@RunWith(RobolectricTestRunner::class)
class RemindersTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val alarms = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val notifications = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Test
    fun anAppointmentReminderIsStoredArmedADayBeforeAndPostsItsNotification() {
        // Three days ahead, so a trigger one day earlier is still two days in the future.
        val at = Instant.now().plus(Duration.ofDays(3))
        AlarmScheduler(context).schedule24HourReminder("appt-1", "Dr Samir Haddad", at.toString(), "Bring the X-ray")

        val alarm = alarms.scheduledAlarms.single()
        assertEquals(at.minus(Duration.ofHours(24)).toEpochMilli(), alarm.triggerAtMs)
        // The stored reminder's id is the hashCode of the appointment id.
        assertEquals(listOf("appt-1".hashCode()), ReminderStore(context).pending().map { it.uniqueId })

        // The alarm fires: its intent goes to the receiver.
        AppointmentReminderReceiver().onReceive(context, shadowOf(alarm.operation).savedIntent)
        val shown = notifications.allNotifications.single()
        assertEquals("تذكير بموعد طبي غداً 🩺", shadowOf(shown).contentTitle)
        // The body names the doctor and puts the notes on a second line.
        assertEquals("تذكير بموعدك غداً مع Dr Samir Haddad\nملاحظات: Bring the X-ray", shadowOf(shown).contentText)
    }

    @Test
    fun aVaccineReminderNamesTheChildAndTheVaccine() {
        val due = Instant.now().plus(Duration.ofDays(5)).toEpochMilli()
        AlarmScheduler(context).scheduleVaccinationReminder("Yasmine", "ROR 1", due, 42)
        AppointmentReminderReceiver().onReceive(context, shadowOf(alarms.scheduledAlarms.single().operation).savedIntent)
        // The body carries both the child's name and the vaccine name.
        assertEquals("لقاح ROR 1 لطفلك Yasmine مستحق غداً", shadowOf(notifications.allNotifications.single()).contentText)
    }

    @Test
    fun afterABootThePendingRemindersAreArmedAgainAndPastOnesDropped() {
        val store = ReminderStore(context)
        val future = Instant.now().plus(Duration.ofDays(2)).toEpochMilli()
        // One reminder is an hour in the past and one is two days ahead.
        store.save(ScheduledReminder(1, Instant.now().minus(Duration.ofHours(1)).toEpochMilli(), "past", ""))
        store.save(ScheduledReminder(2, future, "coming", ""))

        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // Idling the main looper delivers the broadcast to its receiver.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(future), alarms.scheduledAlarms.map { it.triggerAtMs })
        // The past reminder was removed from the store, not just left unarmed.
        assertEquals(listOf(2), store.all().map { it.uniqueId })
    }

    @Test
    fun theSyncWorkerPostsEachDueOutboxRowAndMarksItSent() {
        val stub = Backend.prepare(context)
        // signOut = false leaves the session stored, as after a sign-in on the device, for the
        // worker to use.
        val account = Accounts.create(context, signOut = false)
        // Three rows for the same user: two due a minute ago, and one due tomorrow that must stay
        // unsent.
        stub.execute(
            "INSERT INTO notification_outbox (user_id, title_ar, body_ar, category, scheduled_for) VALUES " +
                "(?::uuid, 'جلسة جديدة', 'أضاف طبيبك جلسة', 'session', now() - interval '1 minute'), " +
                "(?::uuid, 'وثيقة جديدة', 'أضاف طبيبك وثيقة', 'document', now() - interval '1 minute'), " +
                "(?::uuid, 'لاحقاً', 'ليس الآن', 'session', now() + interval '1 day')",
            account.userId, account.userId, account.userId
        )

        // WorkManager's singleton outlives the applications of earlier tests in this JVM: start
        // from this application's own configuration, as a fresh app process would.
        WorkManagerImpl.setDelegate(null)
        // Clears the private cached default instance by reflection, so getInstance builds a new
        // one from this application.
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        val work = WorkManager.getInstance(context)
        val request = OneTimeWorkRequestBuilder<NotificationSyncWorker>().build()
        work.enqueue(request).result.get()
        // Polls for up to 20 seconds, idling the main looper between checks so work posted to it
        // can run.
        val deadline = System.currentTimeMillis() + 20_000
        while (work.getWorkInfoById(request.id).get()?.state?.isFinished != true && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
        assertEquals(WorkInfo.State.SUCCEEDED, work.getWorkInfoById(request.id).get()?.state)
        // Compared as a set, so the order of posting does not matter.
        assertEquals(setOf("جلسة جديدة", "وثيقة جديدة"), notifications.allNotifications.map { shadowOf(it).contentTitle.toString() }.toSet())
        // Ordered by category, then time: document, the due session, then tomorrow's session,
        // which is the only row with no sent_at.
        assertEquals(
            listOf("document" to true, "session" to true, "session" to false),
            stub.query("SELECT category, sent_at IS NOT NULL FROM notification_outbox ORDER BY category, scheduled_for") { it.getString(1) to it.getBoolean(2) }
        )
    }
}

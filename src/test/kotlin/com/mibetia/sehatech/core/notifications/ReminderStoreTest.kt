/*
 * Checks ReminderStore against real SharedPreferences under Robolectric. Saving an existing id
 * replaces it, entries persist to a new instance, pending and prune keep only reminders strictly
 * after now, and unreadable stored data reads as empty.
 */
package com.mibetia.sehatech.core.notifications

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReminderStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val store = ReminderStore(context)

    private fun reminder(id: Int, at: Long, title: String = "t$id") =
        ScheduledReminder(uniqueId = id, triggerAtMillis = at, title = title, body = "b")

    @Test
    fun saveReplacesTheSameIdAndSurvivesANewInstance() {
        store.save(reminder(1, 1_000))
        store.save(reminder(2, 2_000))
        store.save(reminder(1, 3_000, title = "moved"))

        val reread = ReminderStore(context).all()
        // Saving id 1 again moved it behind id 2, so a replaced entry goes to the end of the list.
        assertEquals(listOf(2, 1), reread.map { it.uniqueId })
        assertEquals("moved", reread.last().title)

        store.remove(2)
        assertEquals(listOf(1), store.all().map { it.uniqueId })
    }

    @Test
    fun pruneDropsPastAndDueRemindersAndPendingKeepsTheRest() {
        store.save(reminder(1, 500))
        store.save(reminder(2, 1_000))
        store.save(reminder(3, 1_500))

        // At now = 1000, the reminders at 500 and 1000 both count as due, so only the one at 1500
        // is pending.
        assertEquals(listOf(3), store.pending(now = 1_000).map { it.uniqueId })
        // pending only reads; prune writes.
        assertEquals(3, store.all().size)
        store.prune(now = 1_000)
        assertEquals(listOf(3), store.all().map { it.uniqueId })
    }

    @Test
    fun aCorruptBlobIsDroppedInsteadOfThrowing() {
        // Writes straight to the store's preference file and key. commit is synchronous, so the
        // next read sees the bad value.
        context.getSharedPreferences("sehatech_reminders", Context.MODE_PRIVATE)
            .edit().putString("scheduled", "not json").commit()
        assertEquals(emptyList<ScheduledReminder>(), store.all())
        // A save after the corrupt read starts from an empty list.
        store.save(reminder(4, 4_000))
        assertEquals(listOf(4), store.all().map { it.uniqueId })
    }
}

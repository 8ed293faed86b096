/*
 * Shows the signed-in user's due, unsent rows from a Supabase outbox table as system notifications
 * on one channel, then stamps each row's sent time. doWork restores auth and queries the table. It
 * then calls ensureChannel once, and for every row calls notify and an update by id, in that
 * order. Any exception turns the run into a retry, and rows already stamped are not fetched again.
 * The companion schedules and cancels the job under one unique name.
 */
package com.mibetia.sehatech.core.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.Constraints
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.mibetia.sehatech.R
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import java.time.Instant
import java.util.concurrent.TimeUnit

/**
 * Polls Supabase's `notification_outbox` every 15 min and posts any unsent
 * messages whose `scheduled_for <= now`, then marks them as sent.
 */
@HiltWorker
class NotificationSyncWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted params: WorkerParameters,
    private val supabase: SupabaseClient,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result = try {
        // A cold worker process restores the stored session first, so a signed-in user is seen.
        supabase.auth.awaitInitialization()
        // With no signed-in user the run ends as success, so WorkManager simply waits for the next
        // period.
        val user = supabase.auth.currentUserOrNull() ?: return Result.success()
        val uid = user.id

        val queue = supabase.postgrest["notification_outbox"]
            .select {
                filter {
                    eq("user_id", uid)
                    // exact with null matches rows whose sent_at IS NULL, meaning rows that were
                    // never posted.
                    exact("sent_at", null)
                    // scheduled_for is compared against the current instant written as an ISO-8601
                    // string.
                    lte("scheduled_for", Instant.now().toString())
                }
            }
            .decodeList<OutboxMessage>()

        // An empty queue returns without creating the channel.
        if (queue.isEmpty()) Result.success()
        else {
            ensureChannel()
            queue.forEach { msg ->
                notify(msg)
                // The row is stamped only after notify returns, so a failed update throws into the
                // catch and that message is shown again on the next run.
                supabase.postgrest["notification_outbox"].update({
                    set("sent_at", Instant.now().toString())
                }) {
                    filter {
                        eq("id", msg.id)
                    }
                }
            }
            Result.success()
        }
    } catch (_: Exception) {
        Result.retry()
    }

    private fun ensureChannel() {
        // Notification channels exist only from API 26; below that, NotificationCompat ignores the
        // channel id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Re-creating a channel with an existing id does not add a second channel, so this can run
        // on every pass.
        nm.createNotificationChannel(
            NotificationChannel(
                CHANNEL_ID,
                applicationContext.getString(R.string.notif_channel_updates),
                NotificationManager.IMPORTANCE_HIGH,
            ).apply {
                description = applicationContext.getString(R.string.notif_channel_updates_desc)
            }
        )
    }

    private fun notify(msg: OutboxMessage) {
        val nm = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notif = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(msg.titleAr)
            .setContentText(msg.bodyAr)
            .setStyle(NotificationCompat.BigTextStyle().bigText(msg.bodyAr))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .build()
        // Using the hash of the id means a message posted twice replaces its own notification, but
        // two ids with equal hashes overwrite each other.
        nm.notify(msg.id.hashCode(), notif)
    }

    companion object {
        private const val CHANNEL_ID = "record_updates"

        fun schedule(context: Context) {
            // 15 minutes is WorkManager's minimum periodic interval; runs wait for any connected
            // network.
            val req = PeriodicWorkRequestBuilder<NotificationSyncWorker>(15, TimeUnit.MINUTES)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build(),
                )
                .build()
            // KEEP leaves an already enqueued job with this name untouched, so repeated calls do
            // not reset its schedule.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "notification-sync",
                ExistingPeriodicWorkPolicy.KEEP,
                req,
            )
        }

        fun cancel(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork("notification-sync")
        }
    }
}

/*
 * Turns a reminder alarm broadcast into a high-priority notification. It reads the extras written
 * by AlarmScheduler.arm and falls back to defaults when they are absent. The IS_VACCINE flag
 * chooses between vaccine and appointment wording. The notification is posted under
 * NOTIFICATION_ID, so posting again for the same reminder replaces it.
 */
package com.mibetia.sehatech.core.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat

class AppointmentReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val doctorName = intent.getStringExtra("DOCTOR_NAME") ?: "الطبيب"
        val notes = intent.getStringExtra("NOTES") ?: ""

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // This runs on every broadcast. Re-creating an existing channel id does not change its
        // importance, so repeat calls are harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "appointment_reminders",
                "تذكيرات المواعيد",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "إشعارات تذكير قبل المواعيد الطبية بـ 24 ساعة"
            }
            notificationManager.createNotificationChannel(channel)
        }

        val isVaccine = intent.getBooleanExtra("IS_VACCINE", false)
        val childName = intent.getStringExtra("CHILD_NAME") ?: ""
        val vaccineName = intent.getStringExtra("VACCINE_NAME") ?: ""

        // The vaccine branch ignores DOCTOR_NAME and NOTES and builds its text only from the child
        // and vaccine extras.
        val (title, description) = if (isVaccine) {
            "تذكير بلقاح غداً 💉" to "لقاح $vaccineName لطفلك $childName مستحق غداً"
        } else {
            // Empty or whitespace notes, including the "" that arm stores for null notes, select
            // the shorter text without a notes line.
            val desc = if (notes.isNotBlank()) {
                "تذكير بموعدك غداً مع $doctorName\nملاحظات: $notes"
            } else {
                "تذكير بموعدك الطبي غداً مع $doctorName"
            }
            "تذكير بموعد طبي غداً 🩺" to desc
        }

        // The channel id must match the one created above. Below Android O the channel is ignored
        // and setPriority decides how prominent the notification is.
        val notification: Notification = NotificationCompat.Builder(context, "appointment_reminders")
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(description)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .build()

        // The time-based fallback id is used only when the extra is missing. arm always sets it.
        val uniqueId = intent.getIntExtra("NOTIFICATION_ID", System.currentTimeMillis().toInt())
        notificationManager.notify(uniqueId, notification)
    }
}

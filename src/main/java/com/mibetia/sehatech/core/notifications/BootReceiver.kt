package com.mibetia.sehatech.core.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Re-arms every persisted reminder after the device reboots.
 *
 * AlarmManager is wiped on reboot, so without this receiver no appointment or
 * vaccination reminder would ever fire again after the first restart.
 */
class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        // Any other action returns without touching the store or the alarms.
        if (action != Intent.ACTION_BOOT_COMPLETED &&
            action != Intent.ACTION_MY_PACKAGE_REPLACED &&
            action != "android.intent.action.QUICKBOOT_POWERON"
        ) return

        val store = ReminderStore(context)
        val scheduler = AlarmScheduler(context)

        // Pruning runs first, so pending() is read only after it completes.
        store.prune()
        // arm also applies the exact-alarm permission check again after reboot.
        store.pending().forEach { reminder ->
            // persist = false: these are already on disk, no need to rewrite them.
            scheduler.arm(reminder, persist = false)
        }
    }
}

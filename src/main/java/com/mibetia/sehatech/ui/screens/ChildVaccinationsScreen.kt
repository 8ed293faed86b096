/*
 * Shows one child's vaccinations grouped by status, with dialogs that confirm marking a dose done
 * or undoing it, and schedules reminder alarms for upcoming doses. ChildVaccinationsScreen
 * collects the view model's state, splits the vaccines into current, future and completed lists,
 * and keeps dialog, tab and selection state. It hands all of these to ChildVaccinationsContent and
 * calls the returned function with the Scaffold's inner padding. Setting vaccineToConfirm or
 * vaccineToUndo to an id opens the matching dialog, whose confirm button calls the view model and
 * reports the outcome in a toast. VaccineCard draws a single vaccine, and
 * scheduleAllFutureReminders turns each future dose's age offset into an alarm time.
 */
package com.mibetia.sehatech.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Vaccines
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.mibetia.sehatech.R
import com.mibetia.sehatech.core.notifications.AlarmScheduler
import com.mibetia.sehatech.domain.model.VaccineWithStatus
import com.mibetia.sehatech.ui.components.PrimaryButton
import com.mibetia.sehatech.ui.theme.BrandBlue
import com.mibetia.sehatech.ui.theme.BrandGreen
import com.mibetia.sehatech.ui.util.LocaleAwareLayout
import com.mibetia.sehatech.ui.viewmodel.ChildVaccinationsViewModel
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import com.mibetia.sehatech.domain.model.VaccineStatus
import com.mibetia.sehatech.ui.theme.BrandOrange
import com.mibetia.sehatech.ui.theme.SurfaceDark
import com.mibetia.sehatech.ui.theme.SurfaceLight
import com.mibetia.sehatech.ui.theme.BackgroundDark
import java.time.LocalDate
import java.time.ZoneId
import androidx.compose.foundation.isSystemInDarkTheme

/**
 * Screen entry point. The view model defaults to a Hilt-provided instance and onBackClick to a
 * no-op, so callers can omit both.
 */
@Composable
fun ChildVaccinationsScreen(
    onBackClick: () -> Unit = {},
    viewModel: ChildVaccinationsViewModel = hiltViewModel()
) {
    // collectAsState recomposes the screen whenever the view model emits a new uiState.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // remember keeps a single AlarmScheduler across recompositions, built from the context seen at
    // first composition.
    val alarmScheduler = remember { AlarmScheduler(context) }

    // State for setup selections
    var selectedVaccines = remember { mutableStateListOf<String>() }

    // Tab index starts at 0. It is kept as state so the content can read it and switch tabs.
    val selectedTabIndex = remember { mutableIntStateOf(0) }

    // A non-null id here opens the confirm dialog and null hides it. The name is stored separately
    // and is only used to fill the dialog message.
    val vaccineToConfirm = remember { mutableStateOf<String?>(null) }
    val vaccineNameToConfirm = remember { mutableStateOf<String?>("") }
    
    // Same pattern as the confirm pair, but it drives the undo dialog for completed vaccines.
    val vaccineToUndo = remember { mutableStateOf<String?>(null) }
    val vaccineNameToUndo = remember { mutableStateOf<String?>("") }

    // Each vaccine goes into at most one list, matched by status. A vaccine whose status is none
    // of these three appears in no list.
    val current = uiState.vaccines.filter { it.status == VaccineStatus.CURRENT }
    val future = uiState.vaccines.filter { it.status == VaccineStatus.FUTURE }
    val completed = uiState.vaccines.filter { it.status == VaccineStatus.COMPLETED }

    val isDark = isSystemInDarkTheme()
    val bgColor = if (isDark) BackgroundDark else Color.White
    
    // In the light theme the background orbs are drawn more opaque (0.25 and 0.2) than in the dark
    // theme (0.15 each).
    val orbAlphaGreen = if (isDark) 0.15f else 0.25f
    val orbAlphaBlue = if (isDark) 0.15f else 0.2f

    val cardBg = if (isDark) SurfaceDark.copy(alpha = 0.6f) else Color.White.copy(alpha = 0.8f)
    // The light theme has no card border (null). It is swapped for a zero-width transparent stroke
    // when passed to the content below.
    val cardBorder = if (isDark) BorderStroke(1.dp, Color.White.copy(alpha = 0.1f)) else null
    
    val primaryTextColor = if (isDark) Color.White else BrandBlue
    val subtitleColor = if (isDark) Color.LightGray else Color.Gray
    
    val dialogBg = if (isDark) SurfaceDark else Color.White
    val dialogTextColor = if (isDark) Color.White else BrandBlue
    
    // The dialog stays composed while an id is pending. Dismissing or cancelling it just clears
    // the id and calls nothing.
    if (vaccineToConfirm.value != null) {
        AlertDialog(
            onDismissRequest = { vaccineToConfirm.value = null },
            title = { 
                Text(
                    stringResource(R.string.vac_confirm_title), 
                    color = dialogTextColor,
                    style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold)
                ) 
            },
            text = { 
                Text(
                    text = stringResource(R.string.vac_confirm_msg, vaccineNameToConfirm.value ?: ""),
                    color = subtitleColor
                ) 
            },
            confirmButton = {
                PrimaryButton(
                    text = stringResource(R.string.vac_yes),
                    onClick = {
                        val vacId = vaccineToConfirm.value!!
                        vaccineToConfirm.value = null
                        viewModel.markCompleted(vacId) { success, errorMsg ->
                            if (success) {
                                // The confirm handler reads the id before clearing the state, so
                                // the dialog closes at once and the !! never sees null. On success
                                // a short toast confirms the save.
                                Toast.makeText(context, context.getString(R.string.vac_saved_toast), Toast.LENGTH_SHORT).show()
                            } else {
                                // On failure the view model's message is shown if it sent one,
                                // otherwise a generic error string, in a longer toast.
                                Toast.makeText(context, errorMsg ?: context.getString(R.string.error_unexpected), Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                )
            },
            dismissButton = {
                TextButton(onClick = { vaccineToConfirm.value = null }) { Text(stringResource(R.string.cancel), color = subtitleColor) }
            },
            containerColor = dialogBg
        )
    }

    // Mirrors the confirm dialog, but its confirm action is an orange TextButton that calls
    // undoCompleted instead of markCompleted.
    if (vaccineToUndo.value != null) {
        AlertDialog(
            onDismissRequest = { vaccineToUndo.value = null },
            title = { 
                Text(
                    stringResource(R.string.vac_undo_title), 
                    color = dialogTextColor,
                    style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold)
                ) 
            },
            text = { 
                Text(
                    text = stringResource(R.string.vac_undo_msg, vaccineNameToUndo.value ?: ""),
                    color = subtitleColor
                ) 
            },
            confirmButton = {
                TextButton(onClick = {
                    val vacId = vaccineToUndo.value!!
                    vaccineToUndo.value = null
                    viewModel.undoCompleted(vacId) { success, errorMsg ->
                        if (success) {
                            // Same toast handling as the confirm dialog, with the undo message on
                            // success.
                            Toast.makeText(context, context.getString(R.string.vac_undo_toast), Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(context, errorMsg ?: context.getString(R.string.error_unexpected), Toast.LENGTH_LONG).show()
                        }
                    }
                }) { Text(stringResource(R.string.vac_undo_confirm), color = BrandOrange, fontWeight = FontWeight.Bold) }
            },
            dismissButton = {
                TextButton(onClick = { vaccineToUndo.value = null }) { Text(stringResource(R.string.cancel), color = subtitleColor) }
            },
            containerColor = dialogBg
        )
    }

    // Built again on every recomposition. The mutable holders are passed in so the content can
    // change selections and tabs and open either dialog by setting an id. rememberUpdatedState
    // gives it a State that always holds the newest uiState.
    val content = ChildVaccinationsContent(
        uiState = rememberUpdatedState(uiState),
        orbAlphaGreen = orbAlphaGreen,
        orbAlphaBlue = orbAlphaBlue,
        onBackClick = onBackClick,
        cardBg = cardBg,
        cardBorder = cardBorder ?: BorderStroke(0.dp, Color.Transparent),
        current = current,
        completed = completed,
        viewModel = viewModel,
        alarmScheduler = alarmScheduler,
        context = context,
        future = future,
        subtitleColor = subtitleColor,
        selectedVaccines = selectedVaccines,
        selectedTabIndex = selectedTabIndex,
        vaccineToConfirm = vaccineToConfirm,
        vaccineNameToConfirm = vaccineNameToConfirm,
        vaccineToUndo = vaccineToUndo,
        vaccineNameToUndo = vaccineNameToUndo
    )
    // The content function receives the Scaffold's inner padding as its only argument.
    LocaleAwareLayout {
        Scaffold(containerColor = bgColor) { innerPadding -> content(innerPadding) }
    }
}

/**
 * Draws one vaccine as a card, styled by status and theme. The trailing control depends on status
 * and on isInitialSetup: a checkbox during setup, a mark-done button, an undo button, or an
 * upcoming label. The callbacks only report taps; the caller decides what each one does.
 */
@Composable
internal fun VaccineCard(
    vaccine: VaccineWithStatus,
    isInitialSetup: Boolean,
    isSelected: Boolean,
    onToggleSelect: () -> Unit,
    onMarkCompleted: () -> Unit,
    onUndoCompleted: () -> Unit
) {
    val isDark = isSystemInDarkTheme()
    val cardBg = if (isDark) SurfaceDark.copy(alpha = 0.6f) else Color.White.copy(alpha = 0.8f)
    
    val cardBorder = if (isDark) BorderStroke(1.dp, Color.White.copy(alpha = 0.1f)) else null
    val titleColor = if (isDark) Color.White else BrandBlue
    val subtitleColor = if (isDark) Color.LightGray else Color.DarkGray
    val unselectedIconColor = if (isDark) Color.LightGray else Color.Gray
    val textColor = if (isDark) Color.White else Color.Black

    // Sets the background by status. Completed cards get a green tint (0.2 alpha dark, 0.05
    // light), current cards use the shared card surface, and every other status gets a muted
    // background.
    val bgColor = when {
        vaccine.status == VaccineStatus.COMPLETED -> BrandGreen.copy(alpha = if (isDark) 0.2f else 0.05f)
        vaccine.status == VaccineStatus.CURRENT -> cardBg
        else -> if (isDark) BackgroundDark.copy(alpha = 0.4f) else SurfaceLight
    }
    // This colour tints the leading icon and, at 10% alpha, the circle behind it. Future doses use
    // the plain grey.
    val checkedColor = when {
        vaccine.status == VaccineStatus.COMPLETED -> BrandGreen
        vaccine.status == VaccineStatus.CURRENT -> BrandBlue
        else -> unselectedIconColor
    }
    
    // Only current vaccines get the blue outline. Other statuses use the theme border, which is
    // null in the light theme, so those cards have no border there.
    val border = if (vaccine.status == VaccineStatus.CURRENT) {
        BorderStroke(1.dp, BrandBlue.copy(alpha = 0.3f))
    } else {
        cardBorder
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = bgColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = border
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Leading Icon / Box
            val icon = when(vaccine.status) {
                // The icon follows the status: a check for completed, a vaccine for current, and a
                // clock for any other status.
                VaccineStatus.COMPLETED -> Icons.Default.CheckCircle
                VaccineStatus.CURRENT -> Icons.Default.Vaccines
                else -> Icons.Default.Schedule
            }
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .background(checkedColor.copy(alpha = 0.1f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = icon, 
                    contentDescription = null, 
                    modifier = Modifier.size(24.dp), 
                    tint = checkedColor
                )
            }

            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(text = vaccine.vaccination.vaccineName, color = titleColor, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold))
                
                // A negative ageInDays selects the type prefix instead of the due-date prefix. In
                // both cases dueDate is appended directly with no separator.
                val prefixRes = if (vaccine.vaccination.ageInDays < 0) R.string.vac_type_prefix else R.string.vac_due_date_prefix
                val areaLabel = stringResource(prefixRes) + vaccine.dueDate
                Text(text = areaLabel, color = subtitleColor, style = MaterialTheme.typography.bodySmall)
                
                // The description line is drawn only when it is non-null and not blank.
                vaccine.vaccination.description?.takeIf { it.isNotBlank() }?.let {
                    Text(text = it, color = subtitleColor, style = MaterialTheme.typography.bodySmall)
                }
            }

            // Precedence example: during setup a CURRENT vaccine shows a checkbox rather than the
            // mark-done button. COMPLETED shows undo in both modes, and FUTURE always shows the
            // upcoming label.
            if (isInitialSetup && vaccine.status == VaccineStatus.CURRENT) {
                Checkbox(
                    checked = isSelected,
                    onCheckedChange = { onToggleSelect() },
                    colors = CheckboxDefaults.colors(checkedColor = BrandGreen)
                )
            } else if (vaccine.status == VaccineStatus.CURRENT) {
                FilledTonalButton(
                    onClick = onMarkCompleted,
                    colors = ButtonDefaults.filledTonalButtonColors(containerColor = MaterialTheme.colorScheme.error, contentColor = Color.White)
                ) {
                    Text(stringResource(R.string.vac_mark_done))
                }
            } else if (vaccine.status == VaccineStatus.COMPLETED) {
                OutlinedButton(
                    onClick = onUndoCompleted,
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = unselectedIconColor)
                ) { Text(stringResource(R.string.vac_undo_action)) }
            } else {
                Box(
                    modifier = Modifier
                        .background(unselectedIconColor.copy(alpha = 0.2f), RoundedCornerShape(8.dp))
                        .padding(horizontal = 12.dp, vertical = 6.dp)
                ) {
                    Text(stringResource(R.string.vac_upcoming_label), color = unselectedIconColor, style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold))
                }
            }
        }
    }
}

/**
 * For each FUTURE vaccine, computes the due day from the child's birth date and sets one reminder
 * alarm. Current and completed vaccines are skipped.
 */
internal fun scheduleAllFutureReminders(vaccines: List<VaccineWithStatus>, childName: String, childDob: String, alarmScheduler: AlarmScheduler) {
    // take(10) keeps only the yyyy-MM-dd part, so a full ISO date-time string also parses. If
    // parsing fails, the function returns early and schedules nothing.
    val dobDate = try { LocalDate.parse(childDob.take(10)) } catch (e: Exception) { return }
    vaccines.filter { it.status == VaccineStatus.FUTURE }.forEach { vaccine ->
        val dueDate = dobDate.plusDays(vaccine.vaccination.ageInDays.toLong())
        // The due date is birth date plus ageInDays; for example, 42 gives the day six weeks after
        // birth. The alarm fires at midnight of that day in the device's default time zone,
        // converted to epoch milliseconds.
        val triggerMillis = dueDate.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // The request code is the hash of "vax_" plus the vaccine id, so the same vaccine always
        // gets the same code across calls.
        alarmScheduler.scheduleVaccinationReminder(childName, vaccine.vaccination.vaccineName, triggerMillis, ("vax_" + vaccine.vaccination.id).hashCode())
    }
}

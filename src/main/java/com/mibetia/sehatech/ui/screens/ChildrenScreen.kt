/*
 * Renders the children screen and its parts: an entry point that feeds a view model's state into a
 * scaffold with an add button, a card for each child, and a dialog for adding or editing a child.
 * The entry point holds the add-dialog flag and the selected-child states, and passes them with
 * theme colors to a content builder. The builder returns a function of the scaffold padding, which
 * the scaffold calls. Cards only report taps through callbacks, and the form dialog keeps its own
 * field state until save. Dates move between ISO text and UTC-midnight epoch milliseconds, so the
 * date picker and the stored string name the same calendar day.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Female
import androidx.compose.material.icons.filled.Male
import androidx.compose.material.icons.filled.MedicalServices
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Vaccines
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.mibetia.sehatech.R
import com.mibetia.sehatech.domain.model.Child
import com.mibetia.sehatech.ui.components.AppTextField
import com.mibetia.sehatech.ui.components.PrimaryButton
import com.mibetia.sehatech.ui.util.LocaleAwareLayout
import com.mibetia.sehatech.ui.util.appLanguageTags
import androidx.compose.foundation.isSystemInDarkTheme
import com.mibetia.sehatech.ui.theme.BackgroundDark
import com.mibetia.sehatech.ui.theme.BrandBlue
import com.mibetia.sehatech.ui.theme.BrandGreen
import com.mibetia.sehatech.ui.theme.TextPrimaryDark
import com.mibetia.sehatech.ui.theme.TextSecondary
import com.mibetia.sehatech.ui.theme.TextSecondaryDark
import com.mibetia.sehatech.ui.viewmodel.ChildrenViewModel
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import androidx.compose.foundation.BorderStroke
import com.mibetia.sehatech.ui.theme.BorderDark
import com.mibetia.sehatech.ui.theme.BorderLight
import com.mibetia.sehatech.ui.theme.BrandBlueLight
import com.mibetia.sehatech.ui.theme.BrandRed
import com.mibetia.sehatech.ui.theme.SurfaceDark
import com.mibetia.sehatech.ui.theme.SurfaceLight
import java.time.Instant
import androidx.compose.material3.rememberDatePickerState

/**
 * Lists the children (ChildrenScreenContent) and hosts the add, edit and delete dialogs; adding
 * past the free limit shows the premium prompt.
 */
@Composable
fun ChildrenScreen(
    onBackClick: (() -> Unit)? = null,
    viewModel: ChildrenViewModel = hiltViewModel(),
    onNavigateToVaccinations: (String, String, String, Boolean) -> Unit,
    onNavigateToMedicalSessions: (String, String) -> Unit
) {
    // Passed on as a State object rather than its value, so the content builder and the add
    // button's click handler read the latest state when they run instead of a snapshot from this
    // composition.
    val uiState = viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val isDark = isSystemInDarkTheme()
    // Created here rather than inside the content builder because the floating button, in the
    // scaffold's own slot, must set the same flag the content reads to show the add dialog.
    val showAddDialog = remember { mutableStateOf(false) }
    // The builder is called outside the scaffold and returns a function that the content slot
    // invokes with the padding. The edit and delete targets start as null, meaning neither dialog
    // is open. Dark theme lowers both alpha values, for example green goes from 0.25 to 0.15. A
    // null back callback becomes a no-op, so the builder never has to check for it.
    val content = ChildrenScreenContent(
        viewModel = viewModel,
        context = context,
        onNavigateToVaccinations = onNavigateToVaccinations,
        isDark = isDark,
        orbAlphaGreen = if (isDark) 0.15f else 0.25f,
        orbAlphaBlue = if (isDark) 0.15f else 0.2f,
        onBackClick = onBackClick ?: {},
        uiState = uiState,
        titleColor = if (isDark) TextPrimaryDark else BrandBlue,
        subtitleColor = if (isDark) TextSecondaryDark else TextSecondary,
        onNavigateToMedicalSessions = onNavigateToMedicalSessions,
        childToEdit = remember { mutableStateOf(null) },
        childToDelete = remember { mutableStateOf(null) },
        showAddDialog = showAddDialog
    )
    LocaleAwareLayout {
        // The floating button reads canAddChild at click time. When it is true the add dialog
        // opens; otherwise the view model is asked to show the premium limit and no dialog opens.
        Scaffold(
            containerColor = if (isDark) BackgroundDark else Color.White,
            floatingActionButton = {
                FloatingActionButton(
                    onClick = { if (uiState.value.canAddChild) showAddDialog.value = true else viewModel.showPremiumLimit() },
                    containerColor = BrandGreen
                ) { Icon(Icons.Default.Add, contentDescription = stringResource(R.string.children_add_title), tint = Color.White) }
            }
        ) { padding -> content(padding) }
    }
}

/**
 * One child's card: a gender icon, the full name, the age text, an overflow menu for edit and
 * delete, and two full-width buttons. Every action goes out through the matching callback, and the
 * only state kept here is the menu's open flag.
 */
@Composable
internal fun ChildCard(
    child: Child,
    onVaccinationsClick: () -> Unit,
    onMedicalSessionsClick: () -> Unit,
    onEditClick: () -> Unit,
    onDeleteClick: () -> Unit
) {
    val context = LocalContext.current
    // Keyed only on the date-of-birth string, so the age text is rebuilt only when that string
    // changes. Today's date and the app language are read at that moment and not read again on
    // later recompositions.
    val ageText = remember(child.dateOfBirth) {
        try {
            // take(10) keeps only the yyyy-MM-dd prefix, so a value with a trailing time part
            // still parses. A shorter or non-ISO string throws and reaches the catch.
            val dob = LocalDate.parse(child.dateOfBirth.take(10))
            val today = LocalDate.now()
            // ChronoUnit.MONTHS counts only whole completed months. A child born 40 days ago gives
            // 1, and one born 20 days ago gives 0, which selects the newborn text.
            val totalMonths = ChronoUnit.MONTHS.between(dob, today)
            
            when {
                // A birth date after today gives a negative count, so the raw stored string is
                // shown instead of an age.
                totalMonths < 0 -> child.dateOfBirth
                totalMonths == 0L -> {
                    // Only a language tag list containing "fr" selects French; an empty list, when
                    // the app follows the system locale, reads the system's default locale. Any
                    // other tag falls back to Arabic.
                    val currentLang = appLanguageTags()
                    if (currentLang.contains("fr")) "Nouveau-né" else "حديث الولادة"
                }
                else -> {
                    // Worked example: 27 months gives years 2 and months 3. At 24 months, months
                    // is 0, so in either language only the year part is added.
                    val years = totalMonths / 12
                    val months = totalMonths % 12
                    val currentLang = appLanguageTags()
                    val isFrench = currentLang.contains("fr")
                    
                    // French uses the singular "an" only for exactly one year; "mois" has the same
                    // form in both numbers. So 27 months gives "2 ans et 3 mois", 13 months gives
                    // "1 an et 1 mois" and 5 months gives "5 mois".
                    if (isFrench) {
                        val parts = mutableListOf<String>()
                        if (years > 0) parts.add(if (years == 1L) "1 an" else "$years ans")
                        if (months > 0) parts.add("$months mois")
                        parts.joinToString(" et ")
                    } else {
                        // Arabic counted nouns change form with the count. One takes a bare
                        // singular noun and two a dual noun, both without a digit. Three to ten
                        // take a plural with the digit, and above ten the singular form with the
                        // digit. Months follow the same split.
                        val parts = mutableListOf<String>()
                        if (years > 0) {
                            val yearStr = when {
                                years == 1L -> "سنة"
                                years == 2L -> "سنتان"
                                years in 3..10 -> "$years سنوات"
                                years > 10 -> "$years سنة"
                                else -> ""
                            }
                            if (yearStr.isNotEmpty()) parts.add(yearStr)
                        }
                        if (months > 0) {
                            val monthStr = when {
                                months == 1L -> "شهر"
                                months == 2L -> "شهران"
                                // months is a remainder of division by 12, so it is at most 11,
                                // and the above-ten branch only ever sees 11.
                                months in 3L..10L -> "$months أشهر"
                                months > 10 -> "$months شهر"
                                else -> ""
                            }
                            if (monthStr.isNotEmpty()) parts.add(monthStr)
                        }
                        // parts is never empty here, because totalMonths is at least 1, so years
                        // or months is positive.
                        parts.joinToString(" و ")
                    }
                }
            }
        } catch (e: Exception) {
            // Any parse failure shows the stored string unchanged, so a bad date never stops the
            // card from rendering.
            child.dateOfBirth
        }
    }

    val isDark = isSystemInDarkTheme()
    // The card surface is translucent, at 0.6 alpha in dark theme and 0.8 in light. With elevation
    // set to zero, the border below is the card's only outline.
    val cardBg = if (isDark) SurfaceDark.copy(alpha = 0.6f) else SurfaceLight.copy(alpha = 0.8f)
    val cardBorder = if (isDark) BorderStroke(1.dp, BorderDark) else BorderStroke(1.dp, BorderLight.copy(alpha = 0.5f))
    val titleColor = if (isDark) TextPrimaryDark else BrandBlue
    val subtitleColor = if (isDark) TextSecondaryDark else TextSecondary
    val blueBtnColor = if (isDark) BrandBlueLight else BrandBlue

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(
            containerColor = cardBg
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = cardBorder
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(20.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier = Modifier
                            .size(56.dp)
                            .background(BrandGreen.copy(alpha = 0.1f), CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        // Only the exact string "female" selects the female icon. Any other gender
                        // value, including a differently cased one, shows the male icon.
                        Icon(
                            if (child.gender == "female") Icons.Default.Female else Icons.Default.Male,
                            contentDescription = null,
                            modifier = Modifier.size(28.dp),
                            tint = BrandGreen
                        )
                    }
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        Text(
                            text = "${child.firstName} ${child.lastName}",
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.Bold,
                            color = titleColor
                        )
                        Text(
                            text = ageText,
                            style = MaterialTheme.typography.bodyMedium,
                            color = subtitleColor
                        )
                    }
                }

                // Each card owns its own menu flag, so opening one card's menu leaves the others
                // closed.
                var showMenu by remember { mutableStateOf(false) }
                Box {
                    IconButton(
                        onClick = { showMenu = true }
                    ) {
                        Icon(
                            Icons.Default.MoreVert,
                            contentDescription = null,
                            tint = subtitleColor,
                            modifier = Modifier.size(20.dp)
                        )
                    }
                    DropdownMenu(
                        expanded = showMenu,
                        onDismissRequest = { showMenu = false },
                        containerColor = if (isDark) SurfaceDark else SurfaceLight
                    ) {
                        // Both items close the menu after forwarding the tap, so the menu is not
                        // left open behind whatever dialog the caller shows.
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.edit_child), color = titleColor) },
                            onClick = {
                                onEditClick()
                                showMenu = false
                            },
                            leadingIcon = { Icon(Icons.Default.Edit, contentDescription = null, tint = BrandGreen, modifier = Modifier.size(20.dp)) }
                        )
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.delete), color = BrandRed) },
                            onClick = {
                                onDeleteClick()
                                showMenu = false
                            },
                            leadingIcon = { Icon(Icons.Default.Delete, contentDescription = null, tint = BrandRed, modifier = Modifier.size(20.dp)) }
                        )
                    }
                }
            }

            // The two action buttons share one style and differ only in color. The
            // medical-sessions color switches to the lighter blue in dark theme.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                OutlinedButton(
                    onClick = onVaccinationsClick,
                    modifier = Modifier.fillMaxWidth(),
                    border = BorderStroke(1.dp, BrandGreen.copy(alpha = 0.5f)),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = BrandGreen)
                ) {
                    Icon(Icons.Default.Vaccines, contentDescription = null, modifier = Modifier.size(18.dp))
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(stringResource(R.string.children_vaccinations))
                }
                
                OutlinedButton(
                    onClick = onMedicalSessionsClick,
                    modifier = Modifier.fillMaxWidth(),
                    border = BorderStroke(1.dp, blueBtnColor.copy(alpha = 0.5f)),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = blueBtnColor)
                ) {
                    Icon(Icons.Default.MedicalServices, contentDescription = null, modifier = Modifier.size(18.dp))
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(stringResource(R.string.children_medical_sessions))
                }
            }
        }
    }
}



/**
 * Serves both add, when child is null, and edit, when a child is given. The title and the starting
 * field values follow that choice.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ChildFormDialog(
    child: Child? = null,
    isSaving: Boolean,
    onDismiss: () -> Unit,
    onSave: (String, String, String, String) -> Unit
) {
    // Keyed on child, so passing a different child, or switching between null and a child, resets
    // the field to that child's value. A new child's gender starts as "male", so a gender is
    // always selected.
    var firstName by remember(child) { mutableStateOf(child?.firstName ?: "") }
    var lastName by remember(child) { mutableStateOf(child?.lastName ?: "") }
    var selectedGender by remember(child) { mutableStateOf(child?.gender ?: "male") }
    // The stored ISO date becomes the epoch milliseconds of that day's midnight in UTC, the form
    // the Material date picker uses for its selection. An unparsable date leaves no selection, so
    // save stays disabled until a date is picked.
    var selectedDateMillis by remember(child) { 
        mutableStateOf(
            child?.dateOfBirth?.let { 
                try {
                    LocalDate.parse(it.take(10))
                        .atStartOfDay(ZoneId.of("UTC"))
                        .toInstant()
                        .toEpochMilli()
                } catch (e: Exception) {
                    null
                }
            }
        )
    }
    // Unlike the fields above, this flag is not keyed on child.
    var showDatePicker by remember { mutableStateOf(false) }

    // The initial selection is used only when the picker state is first created. After that the
    // picker keeps its own selection, which is copied back into selectedDateMillis only on
    // confirm.
    val datePickerState =
        rememberDatePickerState(initialSelectedDateMillis = selectedDateMillis)

    val isDark = isSystemInDarkTheme()
    val dialogBg = if (isDark) SurfaceDark else SurfaceLight
    val textColor = if (isDark) TextPrimaryDark else BrandBlue
    val subtitleColor = if (isDark) TextSecondaryDark else TextSecondary

    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                text = if (child == null) stringResource(R.string.children_add_title) else "تعديل بيانات الطفل",
                color = textColor,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                AppTextField(
                    value = firstName,
                    onValueChange = { firstName = it },
                    label = stringResource(R.string.profile_first_name)
                )
                AppTextField(
                    value = lastName,
                    onValueChange = { lastName = it },
                    label = stringResource(R.string.profile_last_name)
                )

                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        text = stringResource(R.string.children_gender_label),
                        color = textColor,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // value is the string returned through onSave, and labelRes only sets the
                        // shown text. Tapping either the whole box or its radio button sets the
                        // same selection.
                        listOf("male" to R.string.children_gender_male, "female" to R.string.children_gender_female).forEach { (value, labelRes) ->
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .clip(RoundedCornerShape(12.dp))
                                    .background(if (selectedGender == value) BrandGreen.copy(alpha = 0.1f) else Color.Transparent)
                                    .border(
                                        1.dp,
                                        if (selectedGender == value) BrandGreen else subtitleColor.copy(alpha = 0.4f),
                                        RoundedCornerShape(12.dp)
                                    )
                                    .clickable { selectedGender = value }
                                    .padding(12.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                                ) {
                                    RadioButton(
                                        selected = selectedGender == value,
                                        onClick = { selectedGender = value },
                                        colors = RadioButtonDefaults.colors(
                                            selectedColor = BrandGreen
                                        )
                                    )
                                    Text(
                                        text = stringResource(labelRes),
                                        color = if (selectedGender == value) textColor else subtitleColor,
                                        style = MaterialTheme.typography.bodyMedium,
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                            }
                        }
                    }
                }

                PrimaryButton(
                    text = selectedDateMillis?.let {
                        // Reading the millis in UTC rather than the device zone keeps the picked
                        // day. For example, a UTC-midnight value would show as the previous day in
                        // a zone behind UTC.
                        val date = Instant.ofEpochMilli(it).atZone(ZoneId.of("UTC")).toLocalDate()
                        stringResource(
                            R.string.children_born,
                            date.toString()
                        )
                    } ?: stringResource(R.string.children_dob_label),
                    onClick = { showDatePicker = true }
                )

                // The picker dialog opens on top of the form, from inside the form's text slot,
                // and exists only while showDatePicker is set.
                if (showDatePicker) {
                    DatePickerDialog(
                        onDismissRequest = { showDatePicker = false },
                        confirmButton = {
                            TextButton(
                                onClick = {
                                    selectedDateMillis = datePickerState.selectedDateMillis
                                    showDatePicker = false
                                }, 
                                colors = ButtonDefaults.textButtonColors(contentColor = BrandGreen)
                            ) { Text(stringResource(R.string.save)) }
                        },
                        dismissButton = {
                            TextButton(
                                onClick = { showDatePicker = false},
                                colors = ButtonDefaults.textButtonColors(contentColor = subtitleColor)
                            ) {
                                Text(stringResource(R.string.cancel))
                            }
                        },
                        colors = DatePickerDefaults.colors(
                            containerColor = dialogBg
                        )
                    ) {
                        // Hiding the mode toggle leaves calendar selection as the only way to
                        // choose a date, so no typed date needs checking.
                        DatePicker(
                            state = datePickerState, 
                            showModeToggle = false,
                            colors = DatePickerDefaults.colors(
                                navigationContentColor = BrandGreen,
                                currentYearContentColor = BrandGreen,
                                selectedYearContentColor = Color.White,
                                selectedYearContainerColor = BrandGreen,
                                selectedDayContainerColor = BrandGreen,
                                selectedDayContentColor = Color.White,
                                dividerColor = Color.Transparent
                            )
                        )
                    }
                }
            }
        },
        confirmButton = {
            if (isSaving) {
                // While isSaving is true, a spinner replaces the save button, so it cannot be
                // pressed again until the caller clears the flag.
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = BrandGreen
                )
            } else {
                // Enabled only when both names contain a non-space character and a date is set.
                // The let only guards the null that this enabled check already rules out.
                PrimaryButton(
                    text = stringResource(R.string.children_save),
                    onClick = {
                        selectedDateMillis?.let {
                            val date = Instant.ofEpochMilli(it).atZone(ZoneId.of("UTC")).toLocalDate()
                            // onSave receives first name, last name, the date as yyyy-MM-dd and
                            // the gender string, in that order. Names are passed as typed, without
                            // trimming, so surrounding spaces reach the caller.
                            onSave(firstName, lastName, date.toString(), selectedGender)
                        }
                    },
                    enabled = firstName.isNotBlank() && lastName.isNotBlank() && selectedDateMillis != null
                )
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss
            ) {
                Text(stringResource(R.string.cancel), color = subtitleColor)
            }
        },
        containerColor = dialogBg
    )
}

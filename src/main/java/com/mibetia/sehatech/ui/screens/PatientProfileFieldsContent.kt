/*
 * Shows a patient's personal details as five labelled rows, each bound to a caller-owned
 * MutableState<String>, so edits land in those states and the class itself keeps none. Every row
 * gets the same isEditing flag, colours and theme flag, so the caller switches all rows between
 * modes at once. The caller reads the states back to use the edited values.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Wc
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.mibetia.sehatech.R

/** Patient personal info fields content. */
internal class PatientProfileFieldsContent(
    private val editFirstName: MutableState<String>,
    private val isEditing: Boolean,
    private val textPrimary: Color,
    private val titleColor: Color,
    private val isDark: Boolean,
    private val editLastName: MutableState<String>,
    private val editDob: MutableState<String>,
    private val editNin: MutableState<String>,
    private val editGender: MutableState<String>
) {
    /**
     * As a ColumnScope extension, this can only be called where a ColumnScope receiver is in
     * scope, such as inside a parent Column's content.
     */
    @Composable
    fun ColumnScope.Content() {
        // Rows appear top to bottom in the order of the calls below.
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The row's sixth parameter keeps its default, so the colours and theme flag are passed by name.
            EditableProfileRow(stringResource(R.string.profile_first_name), editFirstName.value, { editFirstName.value = it }, Icons.Default.Person, isEditing, textPrimary = textPrimary, titleColor = titleColor, isDark = isDark)
            // Each row shows the state's current value, and its lambda writes the new text into
            // that same state, which triggers recomposition.
            EditableProfileRow(stringResource(R.string.profile_last_name), editLastName.value, { editLastName.value = it }, Icons.Default.Person, isEditing, textPrimary = textPrimary, titleColor = titleColor, isDark = isDark)
            // Date of birth is held as plain text; this code passes whatever text the row returns
            // into the state with no format check.
            EditableProfileRow(stringResource(R.string.profile_dob), editDob.value, { editDob.value = it }, Icons.Default.CalendarToday, isEditing, textPrimary = textPrimary, titleColor = titleColor, isDark = isDark)
            EditableProfileRow(stringResource(R.string.profile_nin), editNin.value, { editNin.value = it }, Icons.Default.Badge, isEditing, textPrimary = textPrimary, titleColor = titleColor, isDark = isDark)
            // Gender is also free text here rather than a fixed choice.
            EditableProfileRow(stringResource(R.string.profile_gender), editGender.value, { editGender.value = it }, Icons.Default.Wc, isEditing, textPrimary = textPrimary, titleColor = titleColor, isDark = isDark)
        }
    }
}

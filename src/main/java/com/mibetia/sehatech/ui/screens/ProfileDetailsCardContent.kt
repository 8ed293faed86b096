/*
 * Renders the editable health and contact block of a profile card as a padded column of four
 * labelled rows: blood type, height, weight and phone. Each row reads its text from a MutableState
 * owned by the caller and writes every edit straight back into it, so the caller sees each
 * keystroke without a save callback. The isEditing flag, colours and isDark reach every row
 * unchanged.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bloodtype
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.Height
import androidx.compose.material.icons.filled.Phone
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.mibetia.sehatech.R

/**
 * Holds no state of its own. Colours, isDark and isEditing are plain vals fixed at construction,
 * so switching edit mode or theme needs an instance built with the new values.
 */
internal class ProfileDetailsCardContent(
    private val editBloodType: MutableState<String>,
    private val isEditing: Boolean,
    private val textPrimary: Color,
    private val titleColor: Color,
    private val isDark: Boolean,
    private val editHeight: MutableState<String>,
    private val editWeight: MutableState<String>,
    private val editPhone: MutableState<String>
) {
    /**
     * This is an operator extension on ColumnScope, so it is called as content() and only where a
     * ColumnScope receiver is in scope.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        // The inner Column applies its own 16 dp padding and 16 dp gaps, whatever the enclosing
        // column's arrangement is.
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // No keyboardType is passed, so blood type uses EditableProfileRow's default keyboard
            // rather than a numeric one.
            EditableProfileRow(
                label = stringResource(R.string.profile_blood_type),
                value = editBloodType.value,
                onValueChange = { editBloodType.value = it },
                icon = Icons.Default.Bloodtype,
                isEditing = isEditing,
                textPrimary = textPrimary,
                titleColor = titleColor,
                isDark = isDark
            )
            // KeyboardType.Number only picks the input keyboard. The value stays a String and
            // nothing here checks that it parses as a number.
            EditableProfileRow(
                label = stringResource(R.string.profile_height),
                value = editHeight.value,
                onValueChange = { editHeight.value = it },
                icon = Icons.Default.Height,
                isEditing = isEditing,
                keyboardType = KeyboardType.Number,
                textPrimary = textPrimary,
                titleColor = titleColor,
                isDark = isDark
            )
            EditableProfileRow(
                label = stringResource(R.string.profile_weight),
                value = editWeight.value,
                onValueChange = { editWeight.value = it },
                icon = Icons.Default.FitnessCenter,
                isEditing = isEditing,
                keyboardType = KeyboardType.Number,
                textPrimary = textPrimary,
                titleColor = titleColor,
                isDark = isDark
            )
            // The phone text is stored exactly as typed, without formatting or validation.
            EditableProfileRow(
                label = stringResource(R.string.profile_phone),
                value = editPhone.value,
                onValueChange = { editPhone.value = it },
                icon = Icons.Default.Phone,
                isEditing = isEditing,
                keyboardType = KeyboardType.Phone,
                textPrimary = textPrimary,
                titleColor = titleColor,
                isDark = isDark
            )
        }
    }

}

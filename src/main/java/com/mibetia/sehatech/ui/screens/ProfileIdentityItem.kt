/*
 * Renders the identity section of a profile as one lazy list item: a bold section title above a
 * full-width rounded card. The card's content comes from ProfileIdentityCardContent. It receives
 * the caller-owned MutableState values for first name, last name, date of birth, NIN and gender,
 * together with the edit flag and colours.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.mibetia.sehatech.R

internal class ProfileIdentityItem(
    private val titleColor: Color,
    private val cardBg: Color,
    private val isDark: Boolean,
    private val editFirstName: MutableState<String>,
    private val isEditing: Boolean,
    private val textPrimary: Color,
    private val editLastName: MutableState<String>,
    private val editDob: MutableState<String>,
    private val editNin: MutableState<String>,
    private val editGender: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = with(scope) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(
                text = stringResource(R.string.profile_identity_section),
                color = titleColor,
                style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold)
            )
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = cardBg),
                elevation = CardDefaults.cardElevation(defaultElevation = if (isDark) 0.dp else 2.dp)
            ) {
                // The arguments are positional, and five of them share the type
                // MutableState<String>. Reordering them still compiles but hands each state to a
                // different parameter, so this order must follow ProfileIdentityCardContent's
                // parameter list.
                ProfileIdentityCardContent(
                    editFirstName,
                    isEditing,
                    textPrimary,
                    titleColor,
                    isDark,
                    editLastName,
                    editDob,
                    editNin,
                    editGender
                )
            }
        }
    }

}

/*
 * Shows a wilaya picker as a lazy list item built on GlassDropdownField. The caller owns both
 * MutableState holders, so the chosen index and the open flag live outside this item and can be
 * read by other code.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.mibetia.sehatech.R
import com.mibetia.sehatech.data.model.Willaya

/** Lazy list item content wrapping GlassDropdownField for Wilaya selection. */
@Composable
internal fun LazyItemScope.WilayaDropdownItem(
    isDark: Boolean,
    glassBg: Color,
    glassBorder: Color,
    shadowColor: Color,
    dropdownBg: Color,
    selectedWilayaIndex: MutableState<Int?>,
    wilayas: List<Willaya>,
    expandedWilaya: MutableState<Boolean>,
    textColor: Color,
) {
    // The field shows "id - name" for the wilaya at the stored index; for example, index 2 shows
    // the third list entry. With no selection it passes an empty string and the placeholder. The
    // remembered toggle flips the open flag on each tap.
    GlassDropdownField(
        value = selectedWilayaIndex.value?.let { wilayas[it].let { w -> "${w.id} - ${w.name}" } } ?: "",
        placeholder = stringResource(R.string.profile_setup_wilaya),
        leadingIcon = Icons.Default.LocationOn,
        expanded = expandedWilaya.value,
        onExpandedChange = remember { { expandedWilaya.value = !expandedWilaya.value } },
        isDark = isDark,
        glassBg = glassBg,
        glassBorder = glassBorder,
        shadowColor = shadowColor,
        dropdownBg = dropdownBg,
    ) {
        // Picking an entry stores its list position rather than its id, then closes the menu.
        wilayas.forEachIndexed { idx, wilaya ->
            DropdownMenuItem(
                text = { Text("${wilaya.id} - ${wilaya.name}", color = textColor) },
                onClick = {
                    selectedWilayaIndex.value = idx
                    expandedWilaya.value = false
                }
            )
        }
    }
}

/*
 * Provides the parts of the children list screen: a header with the free-plan count, an empty
 * message, one row per child, and the title, text and buttons of a delete dialog. Editing and
 * deleting go through two holders owned by the caller, childToEdit and childToDelete. A row only
 * stores the child that was tapped. The dialog parts read childToDelete, call
 * ChildrenViewModel.deleteChild on confirm, and clear the holder on either button.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.mibetia.sehatech.R
import com.mibetia.sehatech.core.premium.PremiumPolicy
import com.mibetia.sehatech.domain.model.Child
import com.mibetia.sehatech.ui.theme.BrandRed
import com.mibetia.sehatech.ui.theme.BrandGreen
import com.mibetia.sehatech.ui.viewmodel.ChildrenUiState
import com.mibetia.sehatech.ui.viewmodel.ChildrenViewModel

/** The title, and how many children the free plan still allows (nothing with premium). */
@Composable
internal fun ChildrenHeader(titleColor: Color, subtitleColor: Color, uiState: State<ChildrenUiState>) {
    Column {
        Text(stringResource(R.string.more_children), color = titleColor, style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold))
        if (!uiState.value.hasPremium) {
            // The count uses the size of the loaded children list, while the hint below uses the
            // separate remainingChildSlots field from the state.
            Text(
                stringResource(R.string.children_count, uiState.value.children.size, PremiumPolicy.FREE_CHILDREN_LIMIT),
                color = subtitleColor
            )
            // The upgrade hint appears only when exactly zero slots remain; any other value hides
            // it.
            if (uiState.value.remainingChildSlots == 0) Text(stringResource(R.string.children_upgrade_hint), color = BrandGreen)
        }
    }
}

@Composable
internal fun ChildrenEmptyState() {
    Text(stringResource(R.string.children_empty), color = Color.Gray, modifier = Modifier.fillMaxWidth().padding(24.dp))
}

/** One child: its vaccinations (with its children-row id) and sessions (with its profile id). */
@Composable
internal fun LazyItemScope.ChildItemContent(
    child: Child,
    onNavigateToVaccinations: (String, String, String, Boolean) -> Unit,
    onNavigateToMedicalSessions: (String, String) -> Unit,
    childToEdit: MutableState<Child?>,
    childToDelete: MutableState<Child?>
) {
    // The full name is built once and passed to both navigation callbacks.
    val name = "${child.firstName} ${child.lastName}"
    // Rows always pass false as the fourth argument to onNavigateToVaccinations.
    ChildCard(
        child = child,
        onVaccinationsClick = { onNavigateToVaccinations(child.childId, name, child.dateOfBirth, false) },
        onMedicalSessionsClick = { onNavigateToMedicalSessions(child.profileId, name) },
        onEditClick = { childToEdit.value = child },
        onDeleteClick = { childToDelete.value = child }
    )
}

@Composable
internal fun ChildDeleteConfirmButton(viewModel: ChildrenViewModel, childToDelete: MutableState<Child?>) {
    // The delete call runs only when a child is held, and it passes both childId and profileId.
    // The holder is then cleared in every case, so no child is left pending.
    TextButton(onClick = {
        childToDelete.value?.let { viewModel.deleteChild(it.childId, it.profileId) }
        childToDelete.value = null
    }) { Text(stringResource(R.string.delete), color = BrandRed) }
}

@Composable
internal fun ChildDeleteDismissButton(childToDelete: MutableState<Child?>, subtitleColor: Color) {
    // Cancelling only clears the holder; no delete call is made.
    TextButton(onClick = { childToDelete.value = null }) { Text(stringResource(R.string.cancel), color = subtitleColor) }
}

@Composable
internal fun ChildDeleteTitle(titleColor: Color) {
    Text(stringResource(R.string.delete_child), color = titleColor, fontWeight = FontWeight.Bold)
}

@Composable
internal fun ChildDeleteText(subtitleColor: Color, childToDelete: MutableState<Child?>) {
    // When the holder is null, this returns before drawing, so no text appears.
    val child = childToDelete.value ?: return
    Text(stringResource(R.string.delete_child_msg, "${child.firstName} ${child.lastName}"), color = subtitleColor)
}

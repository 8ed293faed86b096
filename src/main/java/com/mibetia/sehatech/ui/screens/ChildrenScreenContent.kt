/*
 * Draws the children screen from a ChildrenUiState read through a State, and sends user actions to
 * ChildrenViewModel or to the navigation callbacks. The three MutableState holders (childToEdit,
 * childToDelete and showAddDialog) are shared between the list rows and the dialogs. Rows write to
 * them, and each recomposition of invoke reads them to decide which dialog to show. Saves finish
 * in view-model completion callbacks that reset the matching holder, so the form dialog closes
 * only after the view model calls back.
 */
package com.mibetia.sehatech.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.mibetia.sehatech.R
import com.mibetia.sehatech.domain.model.Child
import com.mibetia.sehatech.ui.components.PremiumFloatingSearchBar
import com.mibetia.sehatech.ui.components.PremiumTopBar
import com.mibetia.sehatech.ui.components.PremiumUpgradeDialog
import com.mibetia.sehatech.ui.theme.BrandBlue
import com.mibetia.sehatech.ui.theme.BrandGreen
import com.mibetia.sehatech.ui.theme.SurfaceDark
import com.mibetia.sehatech.ui.theme.SurfaceLight
import com.mibetia.sehatech.ui.viewmodel.ChildrenUiState
import com.mibetia.sehatech.ui.viewmodel.ChildrenViewModel

/**
 * Inner scaffold content of ChildrenScreen: background orbs, search bar, child list
 * and the add/edit, delete and premium dialogs.
 */
internal class ChildrenScreenContent(
    private val viewModel: ChildrenViewModel,
    private val context: Context,
    private val onNavigateToVaccinations: (String, String, String, Boolean) -> Unit,
    private val isDark: Boolean,
    private val orbAlphaGreen: Float,
    private val orbAlphaBlue: Float,
    private val onBackClick: () -> Unit,
    private val uiState: State<ChildrenUiState>,
    private val titleColor: Color,
    private val subtitleColor: Color,
    private val onNavigateToMedicalSessions: (String, String) -> Unit,
    private val childToEdit: MutableState<Child?>,
    private val childToDelete: MutableState<Child?>,
    private val showAddDialog: MutableState<Boolean>
) {

    /**
     * Declaring this as operator invoke lets the instance be called like a composable lambda that
     * takes the scaffold padding. Only the bottom part of that padding is used; the top inset
     * comes from statusBarsPadding instead.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // The two orbs are drawn first in this Box, so the Column added after them stacks on top.
        // The negative x offset pushes the first orb partly past the left edge.
        Box(modifier = Modifier.fillMaxSize()) {

            // Ambient background orbs
            Box(
                modifier = Modifier
                    .offset(x = (-80).dp, y = 100.dp)
                    .size(350.dp)
                    .background(
                        Brush.radialGradient(listOf(BrandGreen.copy(alpha = orbAlphaGreen), Color.Transparent))
                    )
            )
            // The orb alphas come from the constructor, so the caller sets how strong each glow
            // is.
            Box(
                modifier = Modifier
                    .offset(x = 150.dp, y = 300.dp)
                    .size(300.dp)
                    .background(
                        Brush.radialGradient(listOf(BrandBlue.copy(alpha = orbAlphaBlue), Color.Transparent))
                    )
            )

            // The Column fills the screen but is kept below the status bar and above the
            // scaffold's bottom inset.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .statusBarsPadding()
                    .padding(bottom = padding.calculateBottomPadding()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The search bar below it is controlled: every keystroke goes to
                // updateSearchQuery, and the shown text is read back from uiState.searchQuery. The
                // field therefore changes only once the view model publishes the new query.
                PremiumTopBar(title = stringResource(R.string.children_title), onBackClick = onBackClick)

                // Search bar
                PremiumFloatingSearchBar(
                    query = uiState.value.searchQuery,
                    onQueryChange = { viewModel.updateSearchQuery(it) },
                    placeholder = stringResource(R.string.children_search_hint),
                    modifier = Modifier.padding(horizontal = 20.dp)
                )

                Spacer(modifier = Modifier.height(8.dp))

                // Scrollable content
                if (uiState.value.isLoading) {
                    // While isLoading is true, this centered spinner replaces the whole
                    // LazyColumn, header included.
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = BrandGreen)
                    }
                } else {
                    // The 110dp bottom content padding lets the last card scroll well clear of the
                    // bottom edge.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 110.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        // The header is always the first item and is shown even when the list is
                        // empty.
                        item {
                            ChildrenHeader(
                                titleColor = titleColor,
                                subtitleColor = subtitleColor,
                                uiState = uiState
                            )
                        }

                        if (uiState.value.children.isEmpty()) {
                            // An empty children list yields exactly one empty-state item after the
                            // header.
                            item { ChildrenEmptyState() }
                        } else {
                            val children = uiState.value.children
                            // Items are keyed by childId, so each row keeps its identity when the
                            // list changes. childId values must be unique, because LazyColumn
                            // rejects duplicate keys.
                            items(children, key = { it.childId }) { child ->
                                ChildItemContent(
                                    child = child,
                                    onNavigateToVaccinations = onNavigateToVaccinations,
                                    onNavigateToMedicalSessions = onNavigateToMedicalSessions,
                                    childToEdit = childToEdit,
                                    childToDelete = childToDelete
                                )
                            }
                        }
                    }
                }
            }
        }

        // Add / Edit Form Dialog
        if (showAddDialog.value || childToEdit.value != null) {
            // A non-null childToEdit makes the form an edit form, even if showAddDialog is also
            // true. The child is captured here, so onSave acts on the child that was open when
            // this dialog was composed.
            val editingChild = childToEdit.value
            ChildFormDialog(
                child = editingChild,
                isSaving = uiState.value.isSaving,
                onDismiss = {
                    showAddDialog.value = false
                    childToEdit.value = null
                },
                onSave = { fName, lName, dob, gender ->
                    if (editingChild != null) {
                        // Edits are addressed by profileId, not childId. The success callback
                        // clears only childToEdit and leaves showAddDialog unchanged.
                        viewModel.updateChild(editingChild.profileId, fName, lName, dob, gender) {
                            childToEdit.value = null
                            Toast.makeText(context, "تم التعديل بنجاح", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        // After a successful add, the dialog closes, a toast appears, and the
                        // screen moves to vaccinations for the new child. The name passed on is
                        // first and last name joined by one space, and the final argument is true.
                        viewModel.addChild(fName, lName, dob, gender) { newChild ->
                            showAddDialog.value = false
                            Toast.makeText(context, context.getString(R.string.children_added_toast), Toast.LENGTH_SHORT).show()
                            onNavigateToVaccinations(newChild.childId, "${newChild.firstName} ${newChild.lastName}", newChild.dateOfBirth, true)
                        }
                    }
                }
            )
        }

        // Delete confirmation dialog
        if (childToDelete.value != null) {
            // The dialog background follows the theme: SurfaceDark when isDark is true, otherwise
            // SurfaceLight.
            val containerColor = if (isDark) SurfaceDark else SurfaceLight
            // The dialog stays up as long as childToDelete holds a child. Tapping outside resets
            // it to null. The confirm button receives the view model and the same holder, so it
            // can run the deletion.
            AlertDialog(
                onDismissRequest = { childToDelete.value = null },
                confirmButton = { ChildDeleteConfirmButton(viewModel, childToDelete) },
                dismissButton = { ChildDeleteDismissButton(childToDelete, subtitleColor) },
                title = { ChildDeleteTitle(titleColor) },
                text = { ChildDeleteText(subtitleColor, childToDelete) },
                containerColor = containerColor
            )
        }

        // This dialog is driven only by the showPremiumPrompt flag. Dismissing it goes through
        // dismissPremiumPrompt, so the flag is cleared in the view model rather than here. The
        // value 2 is passed as the format argument of the message string.
        if (uiState.value.showPremiumPrompt) {
            PremiumUpgradeDialog(
                onDismiss = { viewModel.dismissPremiumPrompt() },
                message = stringResource(R.string.premium_limit_children, 2)
            )
        }
    }
}

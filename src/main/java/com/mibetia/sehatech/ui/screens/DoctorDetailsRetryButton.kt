/*
 * Shows a retry button in a column's empty state. Pressing it asks the view model to load the
 * doctor again.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.mibetia.sehatech.R
import com.mibetia.sehatech.ui.components.PrimaryButton
import com.mibetia.sehatech.ui.viewmodel.DoctorDetailsViewModel

@Composable
fun ColumnScope.EmptyStateAction(viewModel: DoctorDetailsViewModel) {
    // Remembering the bound reference keeps the same onClick instance until a different view model
    // is passed.
    val onRetry = remember(viewModel) { viewModel::loadDoctor }
    PrimaryButton(
        text = stringResource(R.string.action_retry),
        onClick = onRetry,
    )
}

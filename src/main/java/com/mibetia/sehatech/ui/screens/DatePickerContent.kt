/*
 * Renders a Material 3 date picker over state the caller owns, and can be called like a composable
 * only within a column scope.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DatePicker
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.DatePickerState
import androidx.compose.runtime.Composable

@OptIn(ExperimentalMaterial3Api::class)
internal class DatePickerContent(private val datePickerState: DatePickerState) {

	@Composable
	operator fun ColumnScope.invoke() {
		// The picked date is stored in the shared state.
		DatePicker(state = datePickerState)
	}
}

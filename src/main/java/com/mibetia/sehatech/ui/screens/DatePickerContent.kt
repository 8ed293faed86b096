package com.mibetia.sehatech.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerState
import androidx.compose.runtime.Composable

private class DatePickerContent(private val datePickerState: DatePickerState) {

	@Composable
	operator fun ColumnScope.invoke() {
		DatePicker(state = datePickerState)
	}
}

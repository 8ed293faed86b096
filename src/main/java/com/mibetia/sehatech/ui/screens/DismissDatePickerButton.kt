/*
 * A Cancel text button that closes the date picker by setting the caller's shared visibility flag
 * to false.
 */
package com.mibetia.sehatech.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class DismissDatePickerButton(private val showDatePicker: MutableState<Boolean>) {

	@Composable
	operator fun invoke() {
		TextButton(
			onClick = { showDatePicker.value = false },
			content = { Text("Cancel") }
		)

	}
}

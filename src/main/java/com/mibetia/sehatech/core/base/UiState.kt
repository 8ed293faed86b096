/*
 * Holds a loading flag, optional data and an optional error message together.
 */
package com.mibetia.sehatech.core.base

data class UiState<T>(
    val isLoading: Boolean = false,
    val data: T? = null,
    val error: String? = null
)

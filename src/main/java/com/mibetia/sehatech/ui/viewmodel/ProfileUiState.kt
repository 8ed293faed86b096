/*
 * Holds the profile screen's state as one immutable value: loading, editing and save flags, an
 * optional error, willaya and chronic disease lookup lists, and the current profile.
 */
package com.mibetia.sehatech.ui.viewmodel

import com.mibetia.sehatech.data.model.ChronicDisease
import com.mibetia.sehatech.data.model.Profile
import com.mibetia.sehatech.data.model.Willaya

/**
 * Every field has a default, so ProfileUiState() is the idle, empty starting state.
 */
data class ProfileUiState(
    val isLoading: Boolean = false,
    val isSuccess: Boolean = false,
    val isEditing: Boolean = false,
    val isSaveSuccess: Boolean = false,
    val errorMessage: String? = null,
    val willayas: List<Willaya> = emptyList(),
    val chronicDiseases: List<ChronicDisease> = emptyList(),
    val currentProfile: Profile? = null
)

/*
 * Holds a chronic disease decoded by kotlinx.serialization, reading the disease_name key into
 * diseaseName.
 */
package com.mibetia.sehatech.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChronicDisease(
    val id: String,
    @SerialName("disease_name") val diseaseName: String
)

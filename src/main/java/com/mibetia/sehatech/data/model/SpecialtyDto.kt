/*
 * Serializable specialty record whose name is read from and written as specialty_name.
 */
package com.mibetia.sehatech.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SpecialtyDto(
    val id: String,
    @SerialName("specialty_name")
    val name: String
)

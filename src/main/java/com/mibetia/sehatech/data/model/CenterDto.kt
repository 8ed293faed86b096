/*
 * Serializable center record; the optional willayaId reads JSON key willaya_id and is null when
 * absent.
 */
package com.mibetia.sehatech.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CenterDto(
    val id: String,
    val name: String,
    @SerialName("willaya_id") val willayaId: Int? = null
)

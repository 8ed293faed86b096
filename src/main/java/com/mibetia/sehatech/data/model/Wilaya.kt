/*
 * Serializable record mapping the wilaya_id and wilaya_name keys to id and name.
 */
package com.mibetia.sehatech.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Wilaya(
    @SerialName("wilaya_id")
    val id: Int,
    @SerialName("wilaya_name")
    val name: String
)

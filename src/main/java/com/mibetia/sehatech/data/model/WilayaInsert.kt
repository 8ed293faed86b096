/*
 * Serializable payload carrying one name, encoded under the wilaya_name key.
 */
package com.mibetia.sehatech.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WilayaInsert(
    @SerialName("wilaya_name")
    val name: String
)

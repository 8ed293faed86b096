/*
 * Serializes only commune_name, without the id and daira_id keys that Commune carries.
 */
package com.mibetia.sehatech.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CommuneInsert(
    @SerialName("commune_name") val name: String
)

/*
 * A serializable commune whose commune_id, commune_name and daira_id keys map onto id, name and
 * dairaId.
 */
package com.mibetia.sehatech.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Commune(
    @SerialName("commune_id") val id: Int,
    @SerialName("commune_name") val name: String,
    @SerialName("daira_id") val dairaId: Int
)

/*
 * Outbox row decoded from the query; the title_ar and body_ar columns map to camelCase properties.
 */
package com.mibetia.sehatech.core.notifications

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OutboxMessage(
    val id: String,
    @SerialName("title_ar") val titleAr: String,
    @SerialName("body_ar") val bodyAr: String,
    val category: String,
)

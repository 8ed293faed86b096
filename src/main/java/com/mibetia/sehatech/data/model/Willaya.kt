/*
 * Serializable id-and-name record whose serialized keys are the property names unchanged.
 */
package com.mibetia.sehatech.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Willaya(
    val id: Int,
    val name: String
)

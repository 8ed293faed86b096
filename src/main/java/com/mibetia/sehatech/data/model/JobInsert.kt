/*
 * Serializes only a job name under job_name and has no job_id field.
 */
package com.mibetia.sehatech.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class JobInsert(
    @SerialName("job_name") val name: String
)

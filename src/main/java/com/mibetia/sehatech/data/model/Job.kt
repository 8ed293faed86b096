/*
 * Models a job whose serialized keys job_id and job_name map onto id and name.
 */
package com.mibetia.sehatech.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Job(
    @SerialName("job_id") val id: Int,
    @SerialName("job_name") val name: String,
)

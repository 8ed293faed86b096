/*
 * Immutable vaccine entry keyed by age in days; campaign date and description are optional.
 */
package com.mibetia.sehatech.domain.model

data class Vaccination(
    val id: String,
    val vaccineName: String,
    val ageInDays: Int,
    val campaignDate: String? = null,
    val description: String? = null,
)

/*
 * Holds one grant's doctor, expiry and redemption time; the full name joins both names and trims
 * outer spaces.
 */
package com.mibetia.sehatech.domain.model

data class ActiveGrant(
    val id: String, val doctorId: String?, val doctorFirstName: String,
    val doctorLastName: String, val expiresAt: String, val redeemedAt: String?
) {
    val doctorFullName get() = "$doctorFirstName $doctorLastName".trim()
}

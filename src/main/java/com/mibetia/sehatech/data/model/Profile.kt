/*
 * Holds a user profile decoded from JSON whose snake_case keys map to these fields, and derives
 * premium status from a flag plus an optional expiry timestamp.
 */
package com.mibetia.sehatech.data.model

import java.time.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if userId, firstName, lastName or dateOfBirth is absent; every other field falls
 * back to its default.
 */
@Serializable
data class Profile(
    val id: String? = null,
    @SerialName("user_id") val userId: String,
    @SerialName("first_name") val firstName: String,
    @SerialName("last_name") val lastName: String,
    @SerialName("is_premium") val isPremium: Boolean = false,
    @SerialName("premium_until") val premiumUntil: String? = null,
    @SerialName("is_dependent") val isDependent: Boolean = false,
    @SerialName("date_of_birth") val dateOfBirth: String,
    val gender: String? = null,
    @SerialName("blood_type") val bloodType: String? = null,
    @SerialName("height_cm") val heightCm: Double? = null,
    @SerialName("weight_kg") val weightKg: Double? = null,
    val nin: String? = null,
    @SerialName("id_card_issuer") val idCardIssuer: String? = null,
    @SerialName("id_card_expiry") val idCardExpiry: String? = null,
    @SerialName("willaya_id") val willayaId: Int? = null,
    @SerialName("avatar_url") val avatarUrl: String? = null,
    val phone: String? = null,
) {
    /**
     * Returns true if the profile has an active premium subscription
     * (isPremium is true AND premiumUntil is in the future or null).
     */
    val hasActivePremium: Boolean get() {
        if (!isPremium) return false
        val until = premiumUntil ?: return true
        return try {
            // Parsed on every access against the current clock; Instant.parse needs an instant
            // such as "2030-01-01T00:00:00Z", so a bare date like "2030-01-01" throws.
            Instant.parse(until).isAfter(Instant.now())
        } catch (e: Exception) {
            // An unparseable expiry counts as not premium instead of passing the error to the
            // caller.
            false
        }
    }
}

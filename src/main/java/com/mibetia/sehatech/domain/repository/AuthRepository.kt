/*
 * Declares email-and-password authentication, one-time-code verification and password recovery as
 * suspend calls.
 */
package com.mibetia.sehatech.domain.repository

interface AuthRepository {
    suspend fun login(email: String, password: String): Result<Unit>
    suspend fun register(email: String, password: String): Result<Unit>
    /**
     * Unlike the other actions, logout and the session queries return plain values rather than a
     * Result.
     */
    suspend fun logout()
    suspend fun isUserLoggedIn(): Boolean
    suspend fun getCurrentUserEmail(): String?
    suspend fun getCurrentUserId(): String?
    suspend fun sendOtp(email: String): Result<Unit>
    suspend fun verifyOtp(email: String, token: String): Result<Unit>
    /**
     * A separate call from verifyOtp for recovery codes; updatePassword below takes no email or
     * user id.
     */
    suspend fun verifyRecoveryOtp(email: String, token: String): Result<Unit>
    suspend fun resetPassword(email: String): Result<Unit>
    suspend fun updatePassword(newPassword: String): Result<Unit>
}

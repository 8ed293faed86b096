package com.mibetia.sehatech.data.repository_impl

import com.mibetia.sehatech.domain.repository.AuthRepository

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.OtpType
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email

import javax.inject.Inject

class AuthRepositoryImpl @Inject constructor(
    private val supabaseClient: SupabaseClient
) : AuthRepository {
    private val auth get() = supabaseClient.auth

    override suspend fun login(email: String, password: String): Result<Unit> = runCatching {
        auth.signInWith(Email) {
            this.email = email
            this.password = password
        }
    }

    // With email confirmation on, the server mails the 6-digit signup code itself.
    override suspend fun register(email: String, password: String): Result<Unit> = runCatching {
        auth.signUpWith(Email) {
            this.email = email
            this.password = password
        }
        Unit
    }

    override suspend fun logout() {
        runCatching { auth.signOut() }
    }

    // Called when the view model starts, so it waits for the stored session to be restored.
    override suspend fun isUserLoggedIn(): Boolean {
        auth.awaitInitialization()
        return auth.currentSessionOrNull() != null
    }

    override suspend fun getCurrentUserEmail(): String? {
        auth.awaitInitialization()
        return auth.currentUserOrNull()?.email
    }

    override suspend fun getCurrentUserId(): String? {
        auth.awaitInitialization()
        return auth.currentUserOrNull()?.id
    }

    override suspend fun sendOtp(email: String): Result<Unit> = runCatching {
        auth.resendEmail(OtpType.Email.SIGNUP, email)
    }

    override suspend fun verifyOtp(email: String, token: String): Result<Unit> = runCatching {
        auth.verifyEmailOtp(type = OtpType.Email.SIGNUP, email = email, token = token)
    }

    override suspend fun verifyRecoveryOtp(email: String, token: String): Result<Unit> = runCatching {
        auth.verifyEmailOtp(type = OtpType.Email.RECOVERY, email = email, token = token)
    }

    override suspend fun resetPassword(email: String): Result<Unit> = runCatching {
        auth.resetPasswordForEmail(email)
    }

    override suspend fun updatePassword(newPassword: String): Result<Unit> = runCatching {
        auth.updateUser { password = newPassword }
        Unit
    }
}

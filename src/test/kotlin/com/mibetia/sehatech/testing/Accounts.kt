/*
 * Creates test accounts through the app's real Supabase client and repositories. It registers,
 * confirms with the newest code in the stub's mailbox, optionally adds a profile and optionally
 * logs out. It blocks until done so tests can call it directly, and Backend.stub must already be
 * prepared because the code is read from it.
 */
package com.mibetia.sehatech.testing

import android.content.Context
import com.mibetia.sehatech.data.SupabasePreferences
import com.mibetia.sehatech.data.model.Profile
import com.mibetia.sehatech.data.repository_impl.AuthRepositoryImpl
import com.mibetia.sehatech.data.repository_impl.ProfileRepositoryImpl
import com.mibetia.sehatech.di.NetworkModule
import kotlinx.coroutines.runBlocking

/** A confirmed account made on the replacement through the app's own client. */
class Account(val email: String, val password: String, val userId: String, val profileId: String?)

object Accounts {
    /**
     * Signs up and verifies [email], with its own profile unless [withProfile] is false. The
     * session stays stored (as after a sign-in on the device) unless [signOut].
     */
    fun create(
        context: Context,
        email: String = "amina@example.dz",
        password: String = "secret1",
        withProfile: Boolean = true,
        signOut: Boolean = true,
    ): Account = runBlocking {
        // Each call uses a fresh client, closed before returning.
        val client = NetworkModule.provideSupabaseClient(context, SupabasePreferences(context))
        val auth = AuthRepositoryImpl(client)
        auth.register(email, password).getOrThrow()
        auth.verifyOtp(email, Backend.stub.mailbox(email).last()).getOrThrow()
        // The !! expects the verification to have signed the user in.
        val userId = auth.getCurrentUserId()!!
        var profileId: String? = null
        if (withProfile) {
            val profiles = ProfileRepositoryImpl(client)
            profiles.createProfile(Profile(userId = userId, firstName = "Amina", lastName = "Bel", dateOfBirth = "1990-04-12", gender = "female")).getOrThrow()
            // The profile id is read back from the backend with getProfile.
            profileId = profiles.getProfile(userId).getOrThrow().id
        }
        if (signOut) auth.logout()
        client.close()
        Account(email, password, userId, profileId)
    }
}

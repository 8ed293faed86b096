package com.mibetia.sehatech.core

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NfcCredentialVault @Inject constructor(
    @ApplicationContext context: Context
) {

    private val masterKey = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()

    // Initialize the EncryptedSharedPreferences
    private val sharedPreferences: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        "nfc_vault_prefs",
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    /**
     * Securely saves the email and password associated with a specific NIN.
     */
    fun saveCredentials(nin: String, email: String, password: String) {
        // The key is derived from the NIN; email and password are combined into one string.
        sharedPreferences.edit()
            .putString("cred_$nin", "$email::::$password")
            .apply()
    }

    /**
     * Retrieves the email and password for a given NIN.
     * Returns a Pair<Email, Password> or null if no credentials are saved for this NIN.
     */
    fun getCredentials(nin: String): Pair<String, String>? {
        val storedData = sharedPreferences.getString("cred_$nin", null) ?: return null
        // If the email or password itself contains "::::", the split yields more than two parts
        // and the saved entry reads back as null.
        val parts = storedData.split("::::")

        return if (parts.size == 2) {
            Pair(parts[0], parts[1])
        } else {
            null
        }
    }

    /**
     * Clears the credentials for a specific NIN.
     */
    fun clearCredentials(nin: String) {
        // Removes only this NIN's entry; other NINs and all MRZ entries stay.
        sharedPreferences.edit().remove("cred_$nin").apply()
    }
    /**
     * Keyed by tag UID, so saving again for the same tag replaces the earlier entry; apply()
     * writes to disk asynchronously.
     */
    fun saveMrzData(tagUid: String, documentNumber: String, dateOfBirth: String, dateOfExpiry: String) {
        sharedPreferences.edit()
            .putString("mrz_$tagUid", "$documentNumber::::$dateOfBirth::::$dateOfExpiry")
            .apply()
    }

    fun getMrzData(tagUid: String): Triple<String, String, String>? {
        val storedData = sharedPreferences.getString("mrz_$tagUid", null) ?: return null
        // Needs exactly three parts; any field holding "::::" makes this return null.
        val parts = storedData.split("::::")

        return if (parts.size == 3) {
            Triple(parts[0], parts[1], parts[2])
        } else {
            null
        }
    }
}

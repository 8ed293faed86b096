/*
 * Tests the ID-card flows: opening the card screen from login, then login, registration and card
 * linking driven through NfcAuthViewModel and handleNfcResult with fixed card data. Each view
 * model gets its own Supabase client built from the same preferences the app uses.
 * NfcCredentialVault keeps the e-mail and password under the card's NIN and keeps the chip's keys
 * under the tag id. A prepare call chooses the mode before the chip result is handed in, and the
 * test then polls the view model's state with waitFor.
 */
package com.mibetia.sehatech.ui

import com.mibetia.sehatech.R
import com.mibetia.sehatech.composables.IdCardData
import com.mibetia.sehatech.core.NfcCredentialVault
import com.mibetia.sehatech.data.SupabasePreferences
import com.mibetia.sehatech.data.repository_impl.AuthRepositoryImpl
import com.mibetia.sehatech.di.NetworkModule
import com.mibetia.sehatech.testing.Accounts
import com.mibetia.sehatech.testing.AppTest
import com.mibetia.sehatech.ui.screens.handleNfcResult
import com.mibetia.sehatech.ui.viewmodel.NfcAuthViewModel
import net.sf.scuba.data.Gender
import org.jmrtd.lds.icao.MRZInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The card screen opens on its step; after the chip read (the card itself is a device, so
 * the test hands in what the chip gave) each card mode runs for real against the replacement.
 */
@RunWith(RobolectricTestRunner::class)
class CardAuthTest : AppTest() {
    private val card = IdCardData("Amina", "Bel", "1990-04-12", "123456789", "2031-01-01", "female", "DZA", null, null, "109901234567890", null)
    /**
     * The document number 123456789, birth date 900412 and expiry 310101 given here are the three
     * values the vault is expected to keep for the tag.
     */
    private val mrz = MRZInfo("P", "DZA", "BEL", "AMINA", "123456789", "DZA", "900412", Gender.FEMALE, "310101", "10990123456789")

    private fun viewModel(vault: NfcCredentialVault) = NfcAuthViewModel(
        AuthRepositoryImpl(NetworkModule.provideSupabaseClient(context, SupabasePreferences(context))), vault
    )

    /**
     * The tag id 04a1b2 is fixed so that getMrzData can be read back by it. With withMrz false no
     * MRZ is handed in, as the login test does.
     */
    private fun chipRead(viewModel: NfcAuthViewModel, vault: NfcCredentialVault, withMrz: Boolean, onError: (String) -> Unit = {}) =
        handleNfcResult(context, Result.success(card), if (withMrz) mrz else null, "04a1b2", viewModel, vault, onError)

    @Test
    fun theCardScreenOpensFromLoginOnItsChipStep() {
        launch()
        waitForText(string(R.string.login_nfc_button))
        tap(string(R.string.login_nfc_button))
        waitForText(string(R.string.card_auth_scan_nfc_desc))
    }

    @Test
    fun loginWithALinkedCardSignsInAndAnUnknownCardIsRefused() {
        val account = Accounts.create(context)
        val vault = NfcCredentialVault(context)
        val unknown = viewModel(vault)
        unknown.prepareNfcLogin()
        chipRead(unknown, vault, withMrz = false)
        // The vault holds nothing under the card's NIN yet, so the login ends in an error instead
        // of a sign-in.
        waitFor { unknown.uiState.value.errorMessage != null }
        assertEquals("لا توجد بيانات مرتبطة بهذه البطاقة. يرجى التسجيل أولاً.", unknown.uiState.value.errorMessage)

        // Storing the account's e-mail and password under the NIN is what lets the same card sign
        // in on the second try.
        vault.saveCredentials(card.nin!!, account.email, account.password)
        // A fresh view model is used so that the error state left in the first one does not carry
        // over.
        val known = viewModel(vault)
        known.prepareNfcLogin()
        chipRead(known, vault, withMrz = false)
        waitFor { known.uiState.value.isAuthenticated }
    }

    @Test
    fun registerWithTheCardSignsUpAndPrefillsProfileSetup() {
        val vault = NfcCredentialVault(context)
        val viewModel = viewModel(vault)
        viewModel.prepareRegistration("nadia@example.dz", "secret1")
        chipRead(viewModel, vault, withMrz = true)
        // isAwaitingOtp means sign-up reached the emailed-code step, and a single mail confirms
        // that the server sent exactly one code.
        waitFor { viewModel.uiState.value.isAwaitingOtp }
        assertEquals(1, stub.mailbox("nadia@example.dz").size)
        // The profile to prefill comes from the chip's data, not from the typed e-mail.
        assertEquals("Amina" to "1990-04-12", viewModel.uiState.value.extractedProfileData!!.let { it.firstName to it.dob })
        assertEquals("nadia@example.dz" to "secret1", vault.getCredentials(card.nin!!))
        // The chip's keys are kept for the tag, for the next login with the card.
        assertEquals(Triple("123456789", "900412", "310101"), vault.getMrzData("04a1b2"))
    }

    @Test
    fun linkingTheCardStoresTheAccountsCredentialsAndRefusesAMistypedPassword() {
        Accounts.create(context, signOut = false)
        val vault = NfcCredentialVault(context)
        val mistyped = viewModel(vault)
        // secret2 is not the account's password, so linking is refused and an error message is
        // set.
        mistyped.prepareCardLinking("secret2")
        // The mode is set asynchronously, so the chip result is handed in only after cardScanMode
        // is no longer null.
        waitFor { mistyped.uiState.value.cardScanMode != null }
        chipRead(mistyped, vault, withMrz = true)
        waitFor { mistyped.uiState.value.errorMessage != null }
        assertEquals("بيانات الدخول غير صحيحة.", mistyped.uiState.value.errorMessage)
        // A refused link writes nothing to the vault.
        assertNull(vault.getCredentials(card.nin!!))

        val viewModel = viewModel(vault)
        viewModel.prepareCardLinking("secret1")
        waitFor { viewModel.uiState.value.cardScanMode != null }
        chipRead(viewModel, vault, withMrz = true)
        waitFor { viewModel.uiState.value.isCardLinkSuccess }
        // The stored e-mail belongs to the signed-in account, and the password is the one typed
        // for the link.
        assertEquals("amina@example.dz" to "secret1", vault.getCredentials(card.nin!!))
        assertNull(viewModel.uiState.value.errorMessage)
    }
}

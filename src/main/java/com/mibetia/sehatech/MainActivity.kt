package com.mibetia.sehatech

import android.nfc.NfcAdapter
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import com.mibetia.sehatech.core.NfcCredentialVault
import com.mibetia.sehatech.core.NfcManager
import com.mibetia.sehatech.ui.navigation.AppNavigation
import com.mibetia.sehatech.ui.theme.SehatechTheme
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * An AppCompat activity, so the language and theme switches made through AppCompatDelegate apply
 * on every Android version.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var nfcManager: NfcManager

    @Inject
    lateinit var credentialVault: NfcCredentialVault

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            SehatechTheme {
                AppNavigation(nfcManager, credentialVault)
            }
        }
    }

    // Cards tapped while the app is in front go to NfcManager through reader mode.
    override fun onResume() {
        super.onResume()
        NfcAdapter.getDefaultAdapter(this)?.enableReaderMode(
            this,
            nfcManager::onTagDiscovered,
            NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B or NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK,
            null
        )
    }

    override fun onPause() {
        super.onPause()
        NfcAdapter.getDefaultAdapter(this)?.disableReaderMode(this)
    }
}

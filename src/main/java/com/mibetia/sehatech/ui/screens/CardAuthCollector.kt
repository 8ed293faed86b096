package com.mibetia.sehatech.ui.screens

import android.content.Context
import android.nfc.Tag
import androidx.compose.runtime.MutableState
import com.mibetia.sehatech.R
import com.mibetia.sehatech.core.NfcCredentialVault
import com.mibetia.sehatech.ui.viewmodel.CardScanMode
import com.mibetia.sehatech.ui.viewmodel.NfcAuthViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.jmrtd.lds.icao.MRZInfo

/**
 * Coleta tags NFC do fluxo e executa a autenticação (apenas na etapa NFC):
 * - Em modo LOGIN, consulta o cofre e usa o MRZ salvo.
 * - Nos demais modos (cadastro), usa o MRZ informado.
 * Atualiza os estados da tela e, ao final, delega o resultado a handleNfcResult.
 */
internal class CardAuthCollector(
    private val context: Context,
    private val scope: CoroutineScope,
    private val scanStep: MutableState<CardScanStep>,
    private val mode: CardScanMode,
    private val credentialVault: NfcCredentialVault,
    private val authViewModel: NfcAuthViewModel,
    private val errorMessage: MutableState<String?>,
    private val mrzInfo: MutableState<MRZInfo?>
) : FlowCollector<Tag> {
    override suspend fun emit(value: Tag) {
        val tag = value
        if (scanStep.value != CardScanStep.NFC) return
        // Moving off NFC before launching means later tags hit the guard above and are dropped
        // until the step is set back to NFC.
        scanStep.value = CardScanStep.READING

        // Strings estáveis usadas dentro do launch
        val unregisteredMsg = context.getString(R.string.card_auth_unregistered)
        val mrzMissingMsg = context.getString(R.string.card_auth_mrz_missing)

        // The card read runs on IO, off the caller's thread.
        scope.launch(Dispatchers.IO) {
            val tagUid = tag.id.toHexString() // UID da tag em HEX, usado para criar e autenticar

            when (mode) {
                // ------- LOGIN: BAC usando MRZ salvo -------
                CardScanMode.LOGIN -> {
                    // An unknown UID ends the flow with an error before any read of the card.
                    val savedMrz: Triple<String, String, String> =
                        credentialVault.getMrzData(tagUid) ?: run {
                            errorMessage.value = unregisteredMsg
                            scanStep.value = CardScanStep.ERROR
                            return@launch
                        }

                    // The vault triple is read as document number, date of birth, expiry; it must
                    // be stored in that same order or BAC gets the wrong keys.
                    val (docNumber, dob, exp) = savedMrz
                    val result = readNfcCardWithBac(context, tag, docNumber, dob, exp)

                    handleNfcResult(
                        context = context,
                        result = result,
                        mrz = null,                 // não enviar MRZ no login
                        tagUid = tagUid,
                        authViewModel = authViewModel,
                        credentialVault = credentialVault
                    ) { err ->
                        errorMessage.value = err
                        scanStep.value = CardScanStep.ERROR
                    }

                    // handleNfcResult reports failure only through the callback, which sets ERROR,
                    // so this check must come after it; otherwise AUTHENTICATING would overwrite a
                    // reported error.
                    if (scanStep.value != CardScanStep.ERROR) {
                        scanStep.value = CardScanStep.AUTHENTICATING
                    }
                }

                // ------- CADASTRO: BAC usando MRZ informado -------
                else -> {
                    // Reading the state once means the null check and the BAC read use the same
                    // value.
                    val mrz: MRZInfo? = mrzInfo.value
                    if (mrz == null) {
                        errorMessage.value = mrzMissingMsg
                        scanStep.value = CardScanStep.ERROR
                        return@launch
                    }

                    val result = readNfcCardWithMrz(context, tag, mrz)

                    handleNfcResult(
                        context = context,
                        result = result,
                        mrz = mrz,                  // passar MRZ no cadastro
                        tagUid = tagUid,
                        authViewModel = authViewModel,
                        credentialVault = credentialVault
                    ) { err ->
                        errorMessage.value = err
                        scanStep.value = CardScanStep.ERROR
                    }

                    if (scanStep.value != CardScanStep.ERROR) {
                        scanStep.value = CardScanStep.AUTHENTICATING
                    }
                }
            }
        }
    }
}

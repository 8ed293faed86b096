/*
 * Opens an ID card's chip over NFC with keys from the card's MRZ, maps data group 1 into
 * IdCardData, and hands the outcome to the auth view model. Any exception during the read,
 * including date parsing in idCardData, ends up as a failed Result. handleNfcResult turns that
 * failure into the error callback.
 */
package com.mibetia.sehatech.ui.screens

import android.content.Context
import android.nfc.Tag
import android.nfc.tech.IsoDep
import com.mibetia.sehatech.R
import com.mibetia.sehatech.composables.IdCardData
import com.mibetia.sehatech.core.NfcCredentialVault
import com.mibetia.sehatech.ui.viewmodel.NfcAuthViewModel
import net.sf.scuba.smartcards.CardService
import org.jmrtd.BACKey
import org.jmrtd.PassportService
import org.jmrtd.lds.icao.DG1File
import org.jmrtd.lds.icao.MRZInfo
import java.time.Year
import java.util.Locale

/**
 * Reads the ID card's chip: BAC with the document number, birth date and expiry (MRZ form,
 * YYMMDD), then data group 1, whose MRZ carries the holder's names and national number.
 */
internal fun readNfcCardWithBac(context: Context, tag: Tag, docNumber: String, dob: String, exp: String): Result<IdCardData> = runCatching {
    // IsoDep.get returns null for a tag without ISO-DEP. error then throws, and runCatching turns
    // it into a failure carrying the default message.
    val isoDep = IsoDep.get(tag) ?: error(context.getString(R.string.card_auth_error_default))
    // Timeout in milliseconds for each exchange with the card.
    isoDep.timeout = 10_000
    val service = PassportService(
        CardService.getInstance(isoDep),
        PassportService.NORMAL_MAX_TRANCEIVE_LENGTH,
        PassportService.DEFAULT_MAX_BLOCKSIZE,
        false,
        false
    )
    // The finally closes the service on success and on any throw; the throw still reaches
    // runCatching.
    try {
        service.open()
        service.sendSelectApplet(false)
        // If the keys do not match the card, doBAC throws and the data group is never read.
        service.doBAC(BACKey(docNumber, dob, exp))
        idCardData(DG1File(service.getInputStream(PassportService.EF_DG1)).mrzInfo)
    } finally {
        service.close()
    }
}

internal fun readNfcCardWithMrz(context: Context, tag: Tag, mrz: MRZInfo): Result<IdCardData> =
    readNfcCardWithBac(context, tag, mrz.documentNumber, mrz.dateOfBirth, mrz.dateOfExpiry)

/** The card holder as the chip's MRZ gives it; dates become ISO, as profiles store them. */
internal fun idCardData(mrz: MRZInfo) = IdCardData(
    firstName = mrz.secondaryIdentifier.replace('<', ' ').trim(),
    lastName = mrz.primaryIdentifier.replace('<', ' ').trim(),
    dateOfBirth = isoDate(mrz.dateOfBirth, pastOnly = true),
    documentNumber = mrz.documentNumber,
    expirationDate = isoDate(mrz.dateOfExpiry, pastOnly = false),
    gender = mrz.gender.toString().lowercase().takeIf { it == "male" || it == "female" },
    nationality = mrz.nationality,
    faceImage = null,
    address = null,
    nin = (mrz.optionalData1 ?: mrz.personalNumber)?.replace("<", "")?.ifBlank { null },
    issueDate = null
)

/** YYMMDD to yyyy-MM-dd; a birth date is never in the future, an expiry is in this century. */
private fun isoDate(yymmdd: String, pastOnly: Boolean): String {
    val yy = yymmdd.take(2).toInt()
    // Example: yy 99 gives 2099, which is past the current year, so a birth year becomes 1999,
    // while an expiry with yy 99 stays 2099. A non-digit prefix throws NumberFormatException,
    // which the runCatching in readNfcCardWithBac catches.
    val century = if (pastOnly && 2000 + yy > Year.now().value) 1900 else 2000
    return "%04d-%s-%s".format(Locale.ROOT, century + yy, yymmdd.substring(2, 4), yymmdd.substring(4, 6))
}

/**
 * Hands a chip read to the view model for the card mode in progress. With the scanned MRZ (the
 * first read of a card), its keys are kept for the tag, so a later LOGIN can open the chip.
 */
internal fun handleNfcResult(
    context: Context,
    result: Result<IdCardData>,
    mrz: MRZInfo?,
    tagUid: String,
    authViewModel: NfcAuthViewModel,
    credentialVault: NfcCredentialVault,
    onError: (String) -> Unit
) {
    // The return on the nin line leaves handleNfcResult itself, because onSuccess is inline. A
    // card without a national number therefore neither saves keys nor reaches the view model.
    result.onSuccess { card ->
        val nin = card.nin ?: return onError(context.getString(R.string.card_auth_error_default))
        // Keys are stored only after BAC and the read have succeeded, so keys that failed to open
        // the chip are never kept for the tag.
        if (mrz != null) credentialVault.saveMrzData(tagUid, mrz.documentNumber, mrz.dateOfBirth, mrz.dateOfExpiry)
        authViewModel.onNinExtracted(nin, card.firstName, card.lastName, card.gender, card.dateOfBirth)
    }.onFailure {
        // Shows the exception's message, or the default string when it has none.
        onError(it.message ?: context.getString(R.string.card_auth_error_default))
    }
}

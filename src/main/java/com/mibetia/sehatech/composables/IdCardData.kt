/*
 * Holds the values read from one identity card, each nullable, with the face image as a Compose
 * ImageBitmap.
 */
package com.mibetia.sehatech.composables

import androidx.compose.ui.graphics.ImageBitmap

data class IdCardData(
    val firstName: String?, val lastName: String?, val dateOfBirth: String?,
    val documentNumber: String?, val expirationDate: String?, val gender: String?,
    val nationality: String?, val faceImage: ImageBitmap?, val address: String?, val nin: String?,
    val issueDate : String?
)

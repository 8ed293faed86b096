package com.mibetia.sehatech.ui.screens

/** Etapas da coleta MRZ → NFC. */
internal enum class CardScanStep { MRZ, NFC, READING, AUTHENTICATING, ERROR }

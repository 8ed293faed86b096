/*
 * Lists three card scan purposes: login, registration and linking.
 */
package com.mibetia.sehatech.ui.viewmodel

enum class CardScanMode {
    LOGIN,
    REGISTER,
    LINK
}

package com.mibetia.sehatech.ui.viewmodel

/**
 * Language-independent error codes for profile operations.
 */
object ProfileErrorCodes {
    /**
     * Compared by equality; changing a value breaks anything matching the old code.
     */
    const val NO_SESSION = "ERROR_NO_SESSION"
    const val SAVE_FAILED = "ERROR_SAVE_FAILED"
    const val UPDATE_FAILED = "ERROR_UPDATE_FAILED"
}

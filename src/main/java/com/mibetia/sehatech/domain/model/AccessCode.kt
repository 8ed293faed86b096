/*
 * Pairs an access code with its grant's id and expiry, kept as raw text.
 */
package com.mibetia.sehatech.domain.model

data class AccessCode(val grantId: String, val code: String, val expiresAt: String)

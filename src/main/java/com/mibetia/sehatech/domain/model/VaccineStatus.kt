/*
 * Exactly three vaccine states: completed, current or future.
 */
package com.mibetia.sehatech.domain.model

enum class VaccineStatus { COMPLETED, CURRENT, FUTURE }

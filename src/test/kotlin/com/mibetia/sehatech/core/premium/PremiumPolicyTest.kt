/*
 * Pins PremiumPolicy's child cap. A free account may add a child only while below
 * FREE_CHILDREN_LIMIT, its remaining slots never drop below zero, and premium has no cap.
 */
package com.mibetia.sehatech.core.premium

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PremiumPolicyTest {

    @Test
    fun freeAccountStopsAtTheLimit() {
        val limit = PremiumPolicy.FREE_CHILDREN_LIMIT
        assertTrue(PremiumPolicy.canAddChild(limit - 1, hasPremium = false))
        // At exactly the limit, a free account can add no more children.
        assertFalse(PremiumPolicy.canAddChild(limit, hasPremium = false))
        assertEquals(1, PremiumPolicy.remainingChildSlots(limit - 1, hasPremium = false))
        assertEquals(0, PremiumPolicy.remainingChildSlots(limit, hasPremium = false))
        // Past the limit (e.g. premium lapsed) the count never goes negative.
        assertEquals(0, PremiumPolicy.remainingChildSlots(limit + 3, hasPremium = false))
    }

    @Test
    fun premiumHasNoCap() {
        assertTrue(PremiumPolicy.canAddChild(PremiumPolicy.FREE_CHILDREN_LIMIT + 10, hasPremium = true))
        // Premium's remaining count is null rather than a number, which means unlimited.
        assertNull(PremiumPolicy.remainingChildSlots(PremiumPolicy.FREE_CHILDREN_LIMIT + 10, hasPremium = true))
    }
}

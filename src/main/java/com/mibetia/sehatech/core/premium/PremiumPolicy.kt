package com.mibetia.sehatech.core.premium

/**
 * Central definition of free-vs-premium limits.
 */
object PremiumPolicy {

    /** Maximum number of child profiles a non-premium account may hold. */
    const val FREE_CHILDREN_LIMIT = 2

    /**
     * Maximum number of documents a non-premium account may upload per session.
     */
    const val FREE_DOCUMENTS_PER_SESSION = 3

    /** Returns true if [currentCount] is below [FREE_CHILDREN_LIMIT], or if [hasPremium]. */
    fun canAddChild(currentCount: Int, hasPremium: Boolean): Boolean =
        hasPremium || currentCount < FREE_CHILDREN_LIMIT

    /**
     * Remaining children the user can add, or null if premium (unlimited).
     * Callers should treat null as "no cap".
     */
    fun remainingChildSlots(currentCount: Int, hasPremium: Boolean): Int? =
        if (hasPremium) null else (FREE_CHILDREN_LIMIT - currentCount).coerceAtLeast(0)
}

/*
 * Declares access-code and grant operations for a profile: generating a code, listing or observing
 * active grants, and revoking access.
 */
package com.mibetia.sehatech.domain.repository

import com.mibetia.sehatech.domain.model.AccessCode
import com.mibetia.sehatech.domain.model.ActiveGrant
import kotlinx.coroutines.flow.Flow

interface AccessGrantRepository {
    suspend fun generateAccessCode(profileId: String): Result<AccessCode>
    suspend fun getActiveGrants(profileId: String): Result<List<ActiveGrant>>
    /**
     * Returns a Flow rather than a Result, so failures are not wrapped in a Result as they are in
     * getActiveGrants.
     */
    suspend fun observeActiveGrants(profileId: String): Flow<List<ActiveGrant>>
    /**
     * grantId defaults to null, so a call may pass only the profile id.
     */
    suspend fun revokeAccess(profileId: String, grantId: String? = null): Result<Int>
}

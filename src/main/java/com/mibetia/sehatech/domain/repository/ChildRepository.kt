/*
 * Declares suspend operations to list, add, update and delete the children under a guardian
 * profile.
 */
package com.mibetia.sehatech.domain.repository

import com.mibetia.sehatech.domain.model.Child

interface ChildRepository {
    suspend fun getChildren(guardianProfileId: String): Result<List<Child>>
    /**
     * Needs both the guardian profile id and a user id; the date of birth and gender are passed as
     * Strings.
     */
    suspend fun addChild(guardianProfileId: String, userId: String, firstName: String, lastName: String, dateOfBirth: String, gender: String): Result<Child>
    suspend fun updateChild(profileId: String, firstName: String, lastName: String, dateOfBirth: String, gender: String): Result<Unit>
    /**
     * Deletion takes both the child id and a profile id.
     */
    suspend fun deleteChild(childId: String, profileId: String): Result<Unit>
}

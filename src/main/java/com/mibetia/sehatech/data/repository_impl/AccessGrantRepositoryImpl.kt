/*
 * Manages a profile's temporary access grants on Supabase: Postgres RPCs create and revoke grants,
 * and a PostgREST select reads approved, unexpired grants joined with their doctor rows. The
 * observing flow emits that list once, then opens a Realtime channel filtered on the profile and
 * re-reads the list after each change event. When collection ends, the flow removes the channel.
 * The one-shot calls return thrown exceptions as Result failures rather than throwing.
 */
package com.mibetia.sehatech.data.repository_impl

import com.mibetia.sehatech.domain.model.AccessCode
import com.mibetia.sehatech.domain.model.ActiveGrant
import com.mibetia.sehatech.domain.repository.AccessGrantRepository
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import io.github.jan.supabase.postgrest.query.filter.FilterOperator
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.Realtime
import io.github.jan.supabase.realtime.channel
import io.github.jan.supabase.realtime.postgresChangeFlow
import io.github.jan.supabase.realtime.realtime
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.time.Instant
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AccessGrantRepositoryImpl @Inject constructor(
    private val supabase: SupabaseClient,
) : AccessGrantRepository {

    override suspend fun generateAccessCode(profileId: String): Result<AccessCode> =
        try {
            // The RPC's reply is decoded as one JSON object. If any of the three fields is absent,
            // error() throws an IllegalStateException, which the catch below turns into a failure.
            val row = supabase.postgrest.rpc(
                function = "generate_access_code",
                parameters = buildJsonObject { put("_profile_id", profileId) },
            ).decodeAs<JsonObject>()
            val code = row["code"]?.jsonPrimitive?.content
            val grantId = row["grant_id"]?.jsonPrimitive?.content
            val expiresAt = row["expires_at"]?.jsonPrimitive?.content
            if (code == null || grantId == null || expiresAt == null) {
                error("Malformed response from generate_access_code")
            }
            Result.success(AccessCode(grantId, code, expiresAt))
        } catch (e: Exception) {
            Result.failure(e)
        }

    override suspend fun getActiveGrants(profileId: String): Result<List<ActiveGrant>> =
        try {
            // The device clock supplies this ISO-8601 UTC instant, which the server compares
            // against expires_at.
            val now = Instant.now().toString()
            val rows = supabase.postgrest["temporary_access_grants"]
                .select(
                    Columns.raw("id, granted_to_doctor_id, expires_at, redeemed_at, doctors(*)")
                ) {
                    filter {
                        eq("profile_id", profileId)
                        eq("status", "approved")
                        // The comparison is strict, so a grant whose expires_at equals now is left
                        // out.
                        gt("expires_at", now)
                    }
                    order("redeemed_at", Order.DESCENDING)
                }
                .decodeList<ActiveGrantDto>()

            Result.success(
                rows.map { row ->
                    ActiveGrant(
                        id = row.id,
                        doctorId = row.grantedToDoctorId,
                        doctorFirstName = row.doctor?.firstName ?: "طبيب",
                        doctorLastName = row.doctor?.lastName ?: "",
                        expiresAt = row.expiresAt,
                        redeemedAt = row.redeemedAt,
                    )
                }
            )
        } catch (e: Exception) {
            Result.failure(e)
        }

    override suspend fun observeActiveGrants(profileId: String): Flow<List<ActiveGrant>> = flow {
        // Initial fetch — ensures screen has data even if Realtime is silent
        // for the channel until the next change.
        emit(getActiveGrants(profileId).getOrNull().orEmpty())

        // Connect Realtime before subscribing if it isn't connected yet;
        // a failed connect is ignored.
        if (supabase.realtime.status.value != Realtime.Status.CONNECTED) {
            try {
                supabase.realtime.connect()
            } catch (e: Exception) {
            }
        }

        // A channel of its own for each observer: supabase-kt hands back the joined channel for a
        // known id, and a second change flow cannot be added to it, so Home and AccessCode would
        // otherwise fight over one.
        val channel = supabase.channel("access-grants-$profileId-${UUID.randomUUID()}")
        // The change flow is declared before subscribe() below, so its table and filter are in
        // place when the channel joins.
        val changes = channel.postgresChangeFlow<PostgresAction>(schema = "public") {
            table = "temporary_access_grants"
            // PostgresAction is the common action type, so inserts, updates and deletes for this
            // profile all arrive here.
            filter("profile_id", FilterOperator.EQ, profileId)
        }
        // This suspends until the server confirms the join, so no event is collected before the
        // channel is live.
        channel.subscribe(blockUntilSubscribed = true)

        // The finally block also runs when the collector is cancelled. NonCancellable lets
        // removeChannel suspend even then.
        try {
            // Every event triggers a full re-read. If that read fails, getOrNull().orEmpty() emits
            // an empty list instead of ending the flow with an error.
            changes.collect {
                // Re-fetch the enriched list; the realtime payload doesn't carry the
                // joined doctor row the UI needs.
                emit(getActiveGrants(profileId).getOrNull().orEmpty())
            }
        } finally {
            // The channel leaves the server when its observer stops.
            withContext(NonCancellable) { supabase.realtime.removeChannel(channel) }
        }
    }

    override suspend fun revokeAccess(profileId: String, grantId: String?): Result<Int> =
        try {
            val payload = buildJsonObject {
                put("_profile_id", profileId)
                // A null grantId leaves _grant_id out of the payload entirely.
                grantId?.let { put("_grant_id", it) }
            }
            val row = supabase.postgrest.rpc("revoke_access_grant", payload)
                .decodeAs<JsonObject>()
            // If revoked_count is missing or not an integer, the result is success with 0, not a
            // failure.
            Result.success(row["revoked_count"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0)
        } catch (e: Exception) {
            Result.failure(e)
        }
}

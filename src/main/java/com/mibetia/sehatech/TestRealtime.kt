/*
 * Opens a realtime channel and returns a flow of Postgres change events for the public
 * temporary_access_grants table.
 */
package com.mibetia.sehatech

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.query.filter.FilterOperator
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.channel
import io.github.jan.supabase.realtime.postgresChangeFlow
import io.github.jan.supabase.realtime.realtime

import kotlinx.coroutines.flow.Flow

fun test(supabase: SupabaseClient): Flow<PostgresAction> {
    val channel: RealtimeChannel = supabase.realtime.channel("test")
    
    // The type parameter PostgresAction means inserts, updates and deletes are all delivered.
    return channel.postgresChangeFlow<PostgresAction>(
        schema = "public"
    ) {
        table = "temporary_access_grants"
        // The filter keeps only rows whose profile_id equals "123", and the comparison is done on
        // the server.
        filter("profile_id", FilterOperator.EQ, "123")
    }
}

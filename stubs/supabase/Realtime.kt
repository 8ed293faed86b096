// Stand-in part of the Supabase replacement: the Realtime websocket (Phoenix protocol, vsn
// 1.0.0) for postgres_changes subscriptions. Row changes of the tables in the supabase_realtime
// publication arrive from PostgreSQL's notification channel "realtime" (platform.sql) and go to
// each channel whose table, event and eq filter match.
package supabase.stub

import io.ktor.server.routing.Route
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import kotlinx.coroutines.channels.SendChannel
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import org.postgresql.PGConnection
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

internal class Realtime(private val stub: SupabaseStub) {
    private class Subscription(val id: Long, val schema: String, val table: String, val event: String, val filter: String?)
    private class Client(val out: SendChannel<Frame>, val channels: MutableMap<String, List<Subscription>> = mutableMapOf())

    private val clients = CopyOnWriteArrayList<Client>()
    private val ids = AtomicLong(1)
    @Volatile private var listening = false
    private var listener: Thread? = null

    private fun message(topic: String, event: String, payload: JsonElement, ref: JsonElement = JsonNull) = buildJsonObject {
        put("topic", topic)
        put("event", event)
        put("payload", payload)
        put("ref", ref)
    }.toString()

    private fun ok(response: JsonElement = JsonObject(emptyMap())) = buildJsonObject {
        put("status", "ok")
        put("response", response)
    }

    fun route(route: Route) = route.webSocket("/realtime/v1/websocket") {
        if (call.request.queryParameters["apikey"] != stub.anonKey) return@webSocket close()
        val client = Client(outgoing).also { clients += it }
        try {
            for (frame in incoming) {
                if (frame !is Frame.Text) continue
                val msg = Json.parseToJsonElement(frame.readText()).jsonObject
                val topic = msg.str("topic") ?: continue
                val ref = msg["ref"] ?: JsonNull
                when (msg.str("event")) {
                    "heartbeat" -> outgoing.send(Frame.Text(message(topic, "phx_reply", ok(), ref)))
                    "phx_join" -> {
                        val config = msg["payload"]?.jsonObject?.get("config")?.jsonObject
                        val subs = config?.get("postgres_changes")?.jsonArray.orEmpty().map {
                            val c = it.jsonObject
                            Subscription(ids.getAndIncrement(), c.str("schema") ?: "public", c.str("table") ?: "*", c.str("event") ?: "*", c.str("filter"))
                        }
                        client.channels[topic] = subs
                        val changes = buildJsonArray {
                            subs.forEach { s ->
                                add(buildJsonObject {
                                    put("id", s.id)
                                    put("event", s.event)
                                    put("schema", s.schema)
                                    put("table", s.table)
                                    s.filter?.let { put("filter", it) }
                                })
                            }
                        }
                        outgoing.send(Frame.Text(message(topic, "phx_reply", ok(buildJsonObject { put("postgres_changes", changes) }), ref)))
                        outgoing.send(Frame.Text(message(topic, "system", buildJsonObject {
                            put("status", "ok")
                            put("message", "Subscribed to PostgreSQL")
                            put("extension", "postgres_changes")
                            put("channel", topic.removePrefix("realtime:"))
                        })))
                    }
                    "phx_leave" -> {
                        client.channels.remove(topic)
                        outgoing.send(Frame.Text(message(topic, "phx_reply", ok(), ref)))
                        outgoing.send(Frame.Text(message(topic, "phx_close", JsonObject(emptyMap()), ref)))
                    }
                    else -> if (ref != JsonNull) outgoing.send(Frame.Text(message(topic, "phx_reply", ok(), ref)))
                }
            }
        } finally {
            clients -= client
        }
    }

    /** Follows the database's change notifications until [close]. */
    fun listen() {
        listening = true
        listener = Thread {
            stub.connect().use { c ->
                c.createStatement().use { it.execute("LISTEN realtime") }
                val pg = c.unwrap(PGConnection::class.java)
                while (listening) {
                    pg.getNotifications(200)?.forEach { dispatch(Json.parseToJsonElement(it.parameter).jsonObject) }
                }
            }
        }.apply { isDaemon = true; start() }
    }

    fun close() {
        listening = false
        listener?.join(2000)
    }

    private fun matches(s: Subscription, change: JsonObject): Boolean {
        if (s.schema != change.str("schema") || (s.table != "*" && s.table != change.str("table"))) return false
        if (s.event != "*" && s.event != change.str("type")) return false
        val filter = s.filter ?: return true
        // Only eq filters are understood. The text after "=eq." is compared with the column's
        // value as text, and a filter without "=eq." compares against "". The Supabase Realtime
        // server also accepts neq, lt, lte, gt, gte and in.
        val column = filter.substringBefore('=')
        val value = filter.substringAfter("=eq.", missingDelimiterValue = "")
        val row = (change["record"] as? JsonObject) ?: (change["old_record"] as? JsonObject) ?: return false
        return row[column]?.text() == value
    }

    private fun dispatch(change: JsonObject) {
        val record = change["record"] as? JsonObject
        val columns = buildJsonArray {
            (record ?: change["old_record"] as? JsonObject)?.keys?.forEach { name ->
                add(buildJsonObject { put("name", name); put("type", "text") })
            }
        }
        // A change goes to every subscriber whose filters match, with no row-level security check.
        // The Realtime server delivers only the rows that the subscriber's token may read.
        for (client in clients) for ((topic, subs) in client.channels) {
            val matching = subs.filter { matches(it, change) }
            if (matching.isEmpty()) continue
            val data = buildJsonObject {
                put("schema", change["schema"]!!)
                put("table", change["table"]!!)
                put("commit_timestamp", change["commit_timestamp"]!!)
                put("type", change["type"]!!)
                put("columns", columns)
                put("record", record ?: JsonObject(emptyMap()))
                put("old_record", change["old_record"]?.takeIf { it is JsonObject } ?: JsonObject(emptyMap()))
                put("errors", JsonNull)
            }
            val payload = buildJsonObject {
                put("data", data)
                put("ids", JsonArray(matching.map { JsonPrimitive(it.id) }))
            }
            client.out.trySend(Frame.Text(message(topic, "postgres_changes", payload)))
        }
    }
}

// Stand-in for the hosted Supabase project the app talks to: a small working replacement of the
// endpoints the app calls (REST in PostgREST's form, Auth, Storage, Realtime), doing the work on
// PostgreSQL (started by stubs/supabase/postgres.sh). It loads platform.sql, then the app's
// src/main/supabase/schema.sql. Tests and the start command run it in-process.
package supabase.stub

import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.response.respondText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.postgresql.util.PSQLException
import java.io.File
import java.sql.Connection
import java.sql.DriverManager
import java.sql.PreparedStatement

class SupabaseStub(
    jdbcUrl: String = System.getenv("SUPABASE_STUB_DB")
        ?: "jdbc:postgresql://127.0.0.1:54329/sehatech?user=postgres",
    val anonKey: String = "stub-anon-key",
    private val projectDir: File = File(System.getProperty("user.dir")),
) {
    // Values go as untyped parameters, so PostgreSQL casts each to its column's type.
    private val jdbcUrl = jdbcUrl + (if ('?' in jdbcUrl) "&" else "?") + "stringtype=unspecified"
    private var server: EmbeddedServer<*, *>? = null
    internal val realtime = Realtime(this)
    internal lateinit var catalog: Catalog

    var port = 0
        private set
    val url get() = "http://127.0.0.1:$port"

    fun start(port: Int = 0): SupabaseStub {
        reset()
        realtime.listen()
        server = embeddedServer(CIO, port = port, host = "127.0.0.1") { routes() }.start(wait = false)
        this.port = runBlocking { server!!.engine.resolvedConnectors().first().port }
        return this
    }

    fun stop() {
        realtime.close()
        server?.stop(100, 1000)
    }

    /** Empties the database and loads the platform and the app's schema again. */
    fun reset() {
        connect().use { c ->
            c.createStatement().use { st ->
                st.execute(File(projectDir, "stubs/supabase/platform.sql").readText())
                st.execute(File(projectDir, "src/main/supabase/schema.sql").readText())
                // The tables in the supabase_realtime publication feed the websocket.
                val tables = mutableListOf<String>()
                st.executeQuery("SELECT format('%I.%I', schemaname, tablename) FROM pg_publication_tables WHERE pubname = 'supabase_realtime'")
                    .use { rs -> while (rs.next()) tables += rs.getString(1) }
                tables.forEach {
                    st.execute("CREATE TRIGGER realtime_notify AFTER INSERT OR UPDATE OR DELETE ON $it FOR EACH ROW EXECUTE FUNCTION realtime.notify()")
                }
            }
            catalog = Catalog(c)
        }
    }

    /** The codes "mailed" to [email], oldest first. */
    fun mailbox(email: String): List<String> = query(
        "SELECT code FROM auth.mailbox WHERE email = ? ORDER BY id", email
    ) { it.getString(1) }

    /** Runs [sql] as the database owner, for a test's own changes on the server. */
    fun execute(sql: String, vararg params: Any?): Int = connect().use { c ->
        c.prepareStatement(sql).use { bind(it, params.toList()); it.executeUpdate() }
    }

    fun <T> query(sql: String, vararg params: Any?, row: (java.sql.ResultSet) -> T): List<T> =
        connect().use { c ->
            c.prepareStatement(sql).use { ps ->
                bind(ps, params.toList())
                ps.executeQuery().use { rs -> buildList { while (rs.next()) add(row(rs)) } }
            }
        }

    internal fun connect(): Connection = DriverManager.getConnection(jdbcUrl)

    /**
     * Runs [block] in one transaction as the request's role: authenticated with auth.uid() set
     * for a signed-in user, anon otherwise.
     */
    internal fun <T> asUser(uid: String?, block: (Connection) -> T): T = connect().use { c ->
        c.autoCommit = false
        try {
            c.createStatement().use { it.execute(if (uid != null) "SET LOCAL ROLE authenticated" else "SET LOCAL ROLE anon") }
            c.prepareStatement("SELECT set_config('request.jwt.claim.sub', ?, true)").use {
                it.setString(1, uid ?: "")
                it.executeQuery().close()
            }
            block(c).also { c.commit() }
        } catch (e: Exception) {
            c.rollback()
            throw e
        }
    }

    private fun Application.routes() {
        install(WebSockets)
        routing {
            authRoutes(this@SupabaseStub)
            restRoutes(this@SupabaseStub)
            storageRoutes(this@SupabaseStub)
            realtime.route(this)
        }
    }

    /** The signed-in user of a request: its bearer token is a live session's access token. */
    internal fun userId(call: ApplicationCall): String? {
        // The token is looked up as an opaque string in auth.sessions, while Supabase access
        // tokens are JWTs checked by their signature.
        val token = call.request.headers["Authorization"]?.removePrefix("Bearer ")?.trim() ?: return null
        return userForToken(token)
    }

    internal fun userForToken(token: String): String? =
        query("SELECT user_id::text FROM auth.sessions WHERE access_token = ?", token) { it.getString(1) }.firstOrNull()

    internal fun keyAccepted(call: ApplicationCall) =
        (call.request.headers["apikey"] ?: call.request.queryParameters["apikey"]) == anonKey

    companion object {
        /** Starts the replacement on a port of its own (or the first argument) until stopped. */
        @JvmStatic
        fun main(args: Array<String>) {
            val stub = SupabaseStub().start(args.firstOrNull()?.toInt() ?: 54321)
            println("Supabase replacement on ${stub.url}, key ${stub.anonKey}")
            Thread.currentThread().join()
        }
    }
}

internal fun bind(ps: PreparedStatement, params: List<Any?>) {
    params.forEachIndexed { i, p ->
        when (p) {
            null -> ps.setNull(i + 1, java.sql.Types.OTHER)
            is ByteArray -> ps.setBytes(i + 1, p)
            else -> ps.setObject(i + 1, p)
        }
    }
}

internal class BadRequest(message: String, val status: HttpStatusCode = HttpStatusCode.BadRequest) : Exception(message)

internal suspend fun ApplicationCall.json(body: JsonElement, status: HttpStatusCode = HttpStatusCode.OK) =
    respondText(body.toString(), ContentType.Application.Json, status)

/** Answers a failed request the way PostgREST does: an SQL state and a message. */
internal suspend fun ApplicationCall.fail(e: Exception) {
    val (status, code, message) = when (e) {
        is BadRequest -> Triple(e.status, "PGRST100", e.message ?: "")
        is PSQLException -> Triple(
            when (e.sqlState) {
                "42501" -> HttpStatusCode.Forbidden
                "23505" -> HttpStatusCode.Conflict
                else -> HttpStatusCode.BadRequest
            },
            e.sqlState ?: "", e.serverErrorMessage?.message ?: e.message ?: ""
        )
        else -> throw e
    }
    json(buildJsonObject {
        put("code", code)
        put("message", message)
        // details and hint are always null here, while PostgREST passes on those fields of the
        // PostgreSQL error.
        put("details", null as String?)
        put("hint", null as String?)
    }, status)
}

internal fun JsonElement.text(): String? = when (this) {
    is kotlinx.serialization.json.JsonNull -> null
    is kotlinx.serialization.json.JsonPrimitive -> content
    else -> toString()
}

internal fun JsonObject.str(key: String) = this[key]?.text()

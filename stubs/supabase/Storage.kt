// Stand-in part of the Supabase replacement: /storage/v1 on storage.objects. Upload (with
// x-upsert), list by prefix (folders and files, sorted by name, paged, and narrowed to names that
// begin with the search text, case aside), signed URLs (HMAC tokens), and
// serving the files of public buckets and signed links.
package supabase.stub

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.contentType
import io.ktor.server.request.receive
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.Route
import io.ktor.server.routing.RoutingContext
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import java.time.Instant
import java.util.HexFormat
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * The key is random for each process, so signed links stop working after a restart, and a token is
 * the expiry and a hex HMAC joined by a dot rather than the JWT that Supabase Storage signs.
 */
private val signingKey = ByteArray(32).also { java.security.SecureRandom().nextBytes(it) }

private fun sign(bucket: String, path: String, expires: Long): String {
    val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(signingKey, "HmacSHA256")) }
    val sig = HexFormat.of().formatHex(mac.doFinal("$bucket/$path:$expires".toByteArray()))
    return "$expires.$sig"
}

private fun ApplicationCall.objectPath() = parameters.getAll("path").orEmpty().joinToString("/")

private suspend fun ApplicationCall.storageError(status: HttpStatusCode, error: String, message: String) =
    json(buildJsonObject {
        put("statusCode", status.value.toString())
        put("error", error)
        put("message", message)
    }, status)

private suspend fun RoutingContext.upload(stub: SupabaseStub) {
    val call = call
    if (!stub.keyAccepted(call)) return call.storageError(HttpStatusCode.Unauthorized, "Unauthorized", "Invalid API key")
    val bucket = call.parameters["bucket"]!!
    val path = call.objectPath()
    val bytes = call.receive<ByteArray>()
    val upsert = call.request.headers["x-upsert"] == "true"
    val type = call.request.contentType().withoutParameters().toString()
    if (stub.query("SELECT 1 FROM storage.buckets WHERE id = ?", bucket) { 1 }.isEmpty()) {
        return call.storageError(HttpStatusCode.NotFound, "Bucket not found", "Bucket not found")
    }
    val sql = "INSERT INTO storage.objects (bucket_id, name, content_type, data, owner) VALUES (?, ?, ?, ?, ?::uuid) " +
        (if (upsert) "ON CONFLICT (bucket_id, name) DO UPDATE SET data = excluded.data, content_type = excluded.content_type, updated_at = now() " else "ON CONFLICT DO NOTHING ") +
        "RETURNING id::text"
    // Uploads check only the API key and that the bucket exists, then insert as the database
    // owner, so no row level security policies on storage.objects apply, unlike Supabase Storage,
    // which enforces them for uploads.
    val id = stub.query(sql, bucket, path, type, bytes, stub.userId(call)) { it.getString(1) }.firstOrNull()
        ?: return call.storageError(HttpStatusCode.Conflict, "Duplicate", "The resource already exists")
    call.json(buildJsonObject {
        put("Key", "$bucket/$path")
        put("Id", id)
    })
}

private suspend fun ApplicationCall.serve(stub: SupabaseStub, bucket: String, path: String) {
    val rows = stub.query("SELECT data, content_type FROM storage.objects WHERE bucket_id = ? AND name = ?", bucket, path) {
        it.getBytes(1) to it.getString(2)
    }
    val (data, type) = rows.firstOrNull() ?: return storageError(HttpStatusCode.NotFound, "not_found", "Object not found")
    respondBytes(data, type?.let { runCatching { ContentType.parse(it) }.getOrNull() } ?: ContentType.Application.OctetStream)
}

internal fun Route.storageRoutes(stub: SupabaseStub) {
    post("/storage/v1/object/{bucket}/{path...}") { upload(stub) }
    put("/storage/v1/object/{bucket}/{path...}") { upload(stub) }

    post("/storage/v1/object/list/{bucket}") {
        val body = Json.parseToJsonElement(call.receiveText().ifBlank { "{}" }).jsonObject
        val bucket = call.parameters["bucket"]!!
        val prefix = body.str("prefix")?.trim('/').orEmpty()
        val limit = body.str("limit")?.toIntOrNull() ?: 100
        val offset = body.str("offset")?.toIntOrNull() ?: 0
        val search = body.str("search").orEmpty()
        val start = if (prefix.isEmpty()) "" else "$prefix/"
        // The entries right under the prefix: a file, or the first folder level of deeper names.
        val rows = stub.query(
            """SELECT entry, bool_or(is_file), max(id::text), min(created_at)::text, max(updated_at)::text, max(size), max(content_type)
               FROM (SELECT split_part(substr(name, length(?) + 1), '/', 1) AS entry,
                            position('/' in substr(name, length(?) + 1)) = 0 AS is_file,
                            CASE WHEN position('/' in substr(name, length(?) + 1)) = 0 THEN id END AS id,
                            created_at, updated_at, length(data) AS size, content_type
                     FROM storage.objects WHERE bucket_id = ? AND left(name, length(?)) = ?) e
               WHERE starts_with(lower(entry), lower(?))
               GROUP BY entry ORDER BY entry LIMIT ? OFFSET ?""",
            start, start, start, bucket, start, start, search, limit, offset
        ) { rs ->
            val isFile = rs.getBoolean(2)
            buildJsonObject {
                put("name", rs.getString(1))
                if (isFile) {
                    put("id", rs.getString(3))
                    put("created_at", iso(rs.getString(4)))
                    put("updated_at", iso(rs.getString(5)))
                    // last_accessed_at is always the time of the listing, and metadata carries
                    // only size and mimetype, while Supabase Storage returns stored values and
                    // more fields such as eTag and cacheControl.
                    put("last_accessed_at", Instant.now().toString())
                    putJsonObject("metadata") {
                        put("size", rs.getLong(6))
                        put("mimetype", rs.getString(7))
                    }
                } else {
                    put("id", JsonNull)
                    put("updated_at", JsonNull)
                    put("created_at", JsonNull)
                    put("last_accessed_at", JsonNull)
                    put("metadata", JsonNull)
                }
            }
        }
        call.json(buildJsonArray { rows.forEach { add(it) } })
    }

    post("/storage/v1/object/sign/{bucket}/{path...}") {
        val body = Json.parseToJsonElement(call.receiveText().ifBlank { "{}" }).jsonObject
        val bucket = call.parameters["bucket"]!!
        val path = call.objectPath()
        // Only a signed-in user is required here, while Supabase Storage checks the caller's
        // select rights on the object under row level security.
        if (stub.userId(call) == null) return@post call.storageError(HttpStatusCode.Forbidden, "Unauthorized", "Sign in to create signed links")
        if (stub.query("SELECT 1 FROM storage.objects WHERE bucket_id = ? AND name = ?", bucket, path) { 1 }.isEmpty()) {
            return@post call.storageError(HttpStatusCode.NotFound, "not_found", "Object not found")
        }
        val expires = Instant.now().epochSecond + (body.str("expiresIn")?.toLongOrNull() ?: 60)
        call.json(buildJsonObject {
            put("signedURL", "/object/sign/$bucket/$path?token=${sign(bucket, path, expires)}")
        })
    }

    get("/storage/v1/object/sign/{bucket}/{path...}") {
        val bucket = call.parameters["bucket"]!!
        val path = call.objectPath()
        val token = call.request.queryParameters["token"].orEmpty()
        val expires = token.substringBefore('.').toLongOrNull() ?: 0
        if (token != sign(bucket, path, expires) || expires < Instant.now().epochSecond) {
            return@get call.storageError(HttpStatusCode.BadRequest, "InvalidSignature", "The signature is invalid or has expired")
        }
        call.serve(stub, bucket, path)
    }

    get("/storage/v1/object/public/{bucket}/{path...}") {
        val bucket = call.parameters["bucket"]!!
        if (stub.query("SELECT 1 FROM storage.buckets WHERE id = ? AND public", bucket) { 1 }.isEmpty()) {
            return@get call.storageError(HttpStatusCode.BadRequest, "not_found", "Bucket not found")
        }
        call.serve(stub, bucket, call.objectPath())
    }
}

// Stand-in part of the Supabase replacement: a plain sign-in service at /auth/v1. Email and
// password accounts; sign-up and password recovery "mail" a 6-digit code into auth.mailbox,
// which tests and tries read; a session's access token is JWT-shaped (a header, claims with the
// user's id and expiry, and a random last part in place of a signature), kept whole in auth.sessions.
package supabase.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import java.util.HexFormat
import java.util.Locale

private val random = SecureRandom()

// Hex and digits are written locale-free: the tests switch the JVM's locale to Arabic.
private fun token(bytes: Int = 24) = HexFormat.of().formatHex(ByteArray(bytes).also(random::nextBytes))

/**
 * Uses salted SHA-256, where the Supabase auth service stores bcrypt hashes.
 */
private fun hash(password: String, salt: String = token(8)): String =
    salt + ":" + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest((salt + password).toByteArray()))

private fun matches(password: String, stored: String) = hash(password, stored.substringBefore(':')) == stored

private class AuthError(val status: HttpStatusCode, val code: String, message: String) : Exception(message)

private class User(val id: String, val email: String, val passwordHash: String, val confirmedAt: String?, val createdAt: String)

private fun SupabaseStub.user(where: String, value: String): User? = query(
    "SELECT id::text, email, password_hash, confirmed_at::text, created_at::text FROM auth.users WHERE $where = ?", value
) { User(it.getString(1), it.getString(2), it.getString(3), it.getString(4), it.getString(5)) }.firstOrNull()

private fun userJson(u: User) = buildJsonObject {
    put("id", u.id)
    put("aud", "authenticated")
    put("role", "authenticated")
    put("email", u.email)
    put("email_confirmed_at", u.confirmedAt?.let(::iso))
    put("confirmed_at", u.confirmedAt?.let(::iso))
    put("created_at", iso(u.createdAt))
    put("updated_at", iso(u.createdAt))
    putJsonObject("app_metadata") {
        put("provider", "email")
        put("providers", buildJsonArray { add(kotlinx.serialization.json.JsonPrimitive("email")) })
    }
    putJsonObject("user_metadata") {}
}

/** PostgreSQL's timestamptz text ("2026-12-15 18:00:00.1+00") as ISO-8601. */
internal fun iso(pg: String): String = java.time.OffsetDateTime.parse(
    pg.replace(' ', 'T').let { if (Regex("[+-]\\d\\d$").containsMatchIn(it)) "$it:00" else it }
).toInstant().toString()

private fun base64Url(json: JsonObject) = Base64.getUrlEncoder().withoutPadding().encodeToString(json.toString().toByteArray())

private fun SupabaseStub.session(u: User): JsonObject {
    val expiresAt = Instant.now().epochSecond + 3600
    // supabase-kt's Realtime reads the claims' exp whenever the session changes.
    val access = base64Url(buildJsonObject { put("alg", "none"); put("typ", "JWT") }) + "." +
        base64Url(buildJsonObject { put("sub", u.id); put("exp", expiresAt) }) + "." + token()
    val refresh = token(16)
    execute("INSERT INTO auth.sessions (access_token, refresh_token, user_id) VALUES (?, ?, ?::uuid)", access, refresh, u.id)
    return buildJsonObject {
        put("access_token", access)
        put("token_type", "bearer")
        put("expires_in", 3600)
        put("expires_at", expiresAt)
        put("refresh_token", refresh)
        put("user", userJson(u))
    }
}

private fun SupabaseStub.mail(email: String, type: String) {
    // Every request writes a fresh code with no rate limit. The Supabase auth service refuses
    // another mail to the same address within its sending interval.
    val code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000))
    execute("INSERT INTO auth.mailbox (email, type, code) VALUES (?, ?, ?)", email, type, code)
}

private suspend fun ApplicationCall.auth(stub: SupabaseStub, block: suspend (JsonObject) -> JsonObject?) {
    val body = receiveText().ifBlank { "{}" }
    try {
        if (!stub.keyAccepted(this)) throw AuthError(HttpStatusCode.Unauthorized, "no_api_key", "Invalid API key")
        val out = block(Json.parseToJsonElement(body).jsonObject)
        if (out == null) respond(HttpStatusCode.NoContent, "") else json(out)
    } catch (e: AuthError) {
        // The service's error shape: the app shows or matches the message.
        json(buildJsonObject {
            put("code", e.status.value)
            put("error_code", e.code)
            put("msg", e.message)
        }, e.status)
    }
}

private fun SupabaseStub.signedIn(call: ApplicationCall): User =
    userId(call)?.let { user("id::text", it) }
        ?: throw AuthError(HttpStatusCode.Forbidden, "bad_jwt", "invalid JWT: unable to parse or verify signature")

internal fun Route.authRoutes(stub: SupabaseStub) {
    post("/auth/v1/signup") {
        call.auth(stub) { body ->
            val email = body.str("email")?.trim()?.lowercase() ?: throw AuthError(HttpStatusCode.BadRequest, "validation_failed", "Signup requires a valid email")
            val password = body.str("password") ?: ""
            if (password.length < 6) throw AuthError(HttpStatusCode.UnprocessableEntity, "weak_password", "Password should be at least 6 characters.")
            val existing = stub.user("email", email)
            if (existing?.confirmedAt != null) throw AuthError(HttpStatusCode.UnprocessableEntity, "user_already_exists", "User already registered")
            if (existing == null) stub.execute("INSERT INTO auth.users (email, password_hash) VALUES (?, ?)", email, hash(password))
            else stub.execute("UPDATE auth.users SET password_hash = ? WHERE id = ?::uuid", hash(password), existing.id)
            stub.mail(email, "signup")
            userJson(stub.user("email", email)!!)
        }
    }

    post("/auth/v1/token") {
        call.auth(stub) { body ->
            when (call.request.queryParameters["grant_type"]) {
                "password" -> {
                    val u = stub.user("email", body.str("email")?.trim()?.lowercase() ?: "")
                    if (u == null || !matches(body.str("password") ?: "", u.passwordHash)) {
                        throw AuthError(HttpStatusCode.BadRequest, "invalid_credentials", "Invalid login credentials")
                    }
                    if (u.confirmedAt == null) throw AuthError(HttpStatusCode.BadRequest, "email_not_confirmed", "Email not confirmed")
                    stub.session(u)
                }
                "refresh_token" -> {
                    // A refresh token works exactly once here, because its row is deleted when
                    // used. The Supabase auth service rotates refresh tokens as well, but it
                    // accepts a revoked one again within a short reuse interval.
                    val uid = stub.query("DELETE FROM auth.sessions WHERE refresh_token = ? RETURNING user_id::text", body.str("refresh_token") ?: "") { it.getString(1) }
                        .firstOrNull() ?: throw AuthError(HttpStatusCode.BadRequest, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found")
                    stub.session(stub.user("id::text", uid)!!)
                }
                else -> throw AuthError(HttpStatusCode.BadRequest, "validation_failed", "unsupported grant_type")
            }
        }
    }

    post("/auth/v1/verify") {
        call.auth(stub) { body ->
            val email = body.str("email")?.trim()?.lowercase() ?: ""
            // "email" is the type a code sign-in uses; a sign-up code serves it as well.
            val types = when (val type = body.str("type")) {
                "signup", "email" -> listOf("signup", "email")
                else -> listOf(type ?: "")
            }
            val used = stub.query(
                "UPDATE auth.mailbox SET used_at = now() WHERE id = (SELECT id FROM auth.mailbox WHERE email = ? AND code = ? " +
                    "AND type = ANY (string_to_array(?, ',')) AND used_at IS NULL AND sent_at > now() - interval '1 hour' ORDER BY id DESC LIMIT 1) RETURNING id",
                email, body.str("token") ?: "", types.joinToString(",")
            ) { it.getLong(1) }
            if (used.isEmpty()) throw AuthError(HttpStatusCode.Forbidden, "otp_expired", "Token has expired or is invalid")
            stub.execute("UPDATE auth.users SET confirmed_at = coalesce(confirmed_at, now()) WHERE email = ?", email)
            stub.session(stub.user("email", email)!!)
        }
    }

    post("/auth/v1/recover") {
        call.auth(stub) { body ->
            val email = body.str("email")?.trim()?.lowercase() ?: ""
            // Unknown addresses get the same answer, so the endpoint tells no one who has an account.
            if (stub.user("email", email) != null) stub.mail(email, "recovery")
            JsonObject(emptyMap())
        }
    }

    post("/auth/v1/resend") {
        call.auth(stub) { body ->
            val email = body.str("email")?.trim()?.lowercase() ?: ""
            val u = stub.user("email", email)
            if (u != null && u.confirmedAt == null) stub.mail(email, body.str("type") ?: "signup")
            JsonObject(emptyMap())
        }
    }

    get("/auth/v1/user") {
        call.auth(stub) { userJson(stub.signedIn(call)) }
    }

    put("/auth/v1/user") {
        call.auth(stub) { body ->
            val u = stub.signedIn(call)
            body.str("password")?.let {
                if (it.length < 6) throw AuthError(HttpStatusCode.UnprocessableEntity, "weak_password", "Password should be at least 6 characters.")
                stub.execute("UPDATE auth.users SET password_hash = ?, updated_at = now() WHERE id = ?::uuid", hash(it), u.id)
            }
            userJson(stub.user("id::text", u.id)!!)
        }
    }

    post("/auth/v1/logout") {
        call.auth(stub) {
            val token = call.request.headers["Authorization"]?.removePrefix("Bearer ")?.trim() ?: ""
            stub.execute("DELETE FROM auth.sessions WHERE access_token = ?", token)
            null
        }
    }
}

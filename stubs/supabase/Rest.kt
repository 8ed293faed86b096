// Stand-in part of the Supabase replacement: /rest/v1 in PostgREST's form on the app's schema.
// select with columns and embedded resources (FK hints, !inner, nesting), the filters eq, neq,
// gt, gte, lt, lte, like, ilike, is, in (and not.), order, limit, offset; insert, update, delete
// with Prefer return=representation; rpc/<function>. Identifiers are checked against the
// catalog; every value is bound as a parameter.
package supabase.stub

import io.ktor.http.HttpStatusCode
import io.ktor.http.Parameters
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import java.sql.Connection

/** The tables, columns, foreign keys and functions of the public schema. */
internal class Catalog(c: Connection) {
    class Fk(val name: String, val src: String, val srcCol: String, val dst: String, val dstCol: String)

    val columns = linkedMapOf<String, MutableList<String>>()
    val fks = mutableListOf<Fk>()
    val functions = mutableSetOf<String>()

    init {
        c.createStatement().use { st ->
            st.executeQuery("SELECT table_name, column_name FROM information_schema.columns WHERE table_schema = 'public' ORDER BY table_name, ordinal_position")
                .use { rs -> while (rs.next()) columns.getOrPut(rs.getString(1)) { mutableListOf() } += rs.getString(2) }
            // Only the first column of each foreign key is read, so a composite key joins on a
            // single column pair here. PostgREST matches all of the key's columns.
            st.executeQuery(
                """SELECT c.conname, s.relname, sa.attname, d.relname, da.attname
                   FROM pg_constraint c
                   JOIN pg_class s ON s.oid = c.conrelid JOIN pg_namespace n ON n.oid = s.relnamespace
                   JOIN pg_class d ON d.oid = c.confrelid
                   JOIN pg_attribute sa ON sa.attrelid = c.conrelid AND sa.attnum = c.conkey[1]
                   JOIN pg_attribute da ON da.attrelid = c.confrelid AND da.attnum = c.confkey[1]
                   WHERE c.contype = 'f' AND n.nspname = 'public'"""
            ).use { rs -> while (rs.next()) fks += Fk(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5)) }
            st.executeQuery("SELECT p.proname FROM pg_proc p JOIN pg_namespace n ON n.oid = p.pronamespace WHERE n.nspname = 'public'")
                .use { rs -> while (rs.next()) functions += rs.getString(1) }
        }
    }

    fun table(name: String): String {
        if (name !in columns) throw BadRequest("relation \"public.$name\" does not exist", HttpStatusCode.NotFound)
        return "public.\"$name\""
    }

    fun column(table: String, name: String): String {
        if (name !in columns[table].orEmpty()) throw BadRequest("column $table.$name does not exist")
        return "\"$name\""
    }
}

private sealed interface Item
private object Star : Item
private class Col(val name: String, val key: String) : Item
private class Embed(val name: String, val hint: String?, val inner: Boolean, val key: String, val items: List<Item>) : Item

private class Filter(val path: String, val column: String, val op: String, val value: String, val negate: Boolean)

/**
 * Any key outside this set is read as a column filter. So PostgREST's or and and parameters fail
 * here as unknown columns.
 */
private val RESERVED = setOf("select", "order", "limit", "offset", "columns", "on_conflict", "apikey")
private val NAME = Regex("[A-Za-z_][A-Za-z0-9_]*")

private fun name(s: String): String = s.trim().also { if (!NAME.matches(it)) throw BadRequest("bad name '$it'") }

/** Splits a select list at its top-level commas: `a, b(c, d), e!hint(f)`. */
private fun parseSelect(src: String): List<Item> {
    val parts = mutableListOf<String>()
    var depth = 0
    val cur = StringBuilder()
    for (ch in src) {
        if (ch == '(') depth++
        if (ch == ')') depth--
        if (ch == ',' && depth == 0) parts += cur.toString().also { cur.clear() } else cur.append(ch)
    }
    parts += cur.toString()
    return parts.map { it.trim() }.filter { it.isNotEmpty() }.map { part ->
        val open = part.indexOf('(')
        // A ::type cast is cut off and ignored, where PostgREST casts the value. JSON paths such
        // as a->b are rejected by name().
        val head = (if (open < 0) part else part.substring(0, open)).substringBefore("::")
        val key = if (':' in head) name(head.substringBefore(':')) else null
        val bits = head.substringAfter(':').split('!').map { it.trim() }
        when {
            open >= 0 -> Embed(
                name(bits[0]), bits.drop(1).firstOrNull { it != "inner" && it != "left" }?.let(::name),
                "inner" in bits, key ?: bits[0], parseSelect(part.substring(open + 1, part.lastIndexOf(')')))
            )
            bits[0] == "*" -> Star
            else -> Col(name(bits[0]), key ?: bits[0])
        }
    }
}

private fun parseFilters(params: Parameters): List<Filter> = params.entries()
    .filter { it.key !in RESERVED }
    .flatMap { (key, values) ->
        values.map { raw ->
            val negate = raw.startsWith("not.")
            val rest = raw.removePrefix("not.")
            val path = key.substringBeforeLast('.', "")
            Filter(path, name(key.substringAfterLast('.')), rest.substringBefore('.'), rest.substringAfter('.', ""), negate)
        }
    }

/** Builds SQL text and its parameters together, in the order they stand in the text. */
private class Sql(val catalog: Catalog) {
    val params = mutableListOf<Any?>()
    private var aliases = 0
    fun alias() = "t${aliases++}"

    fun conditions(table: String, alias: String, filters: List<Filter>): List<String> = filters.map { f ->
        val c = "$alias.${catalog.column(table, f.column)}"
        val sql = when (f.op) {
            "eq", "neq", "gt", "gte", "lt", "lte" -> {
                params += f.value
                "$c ${mapOf("eq" to "=", "neq" to "<>", "gt" to ">", "gte" to ">=", "lt" to "<", "lte" to "<=")[f.op]} ?"
            }
            "like", "ilike" -> {
                params += f.value.replace('*', '%')
                "$c::text ${f.op.uppercase()} ?"
            }
            "is" -> when (f.value) {
                "null" -> "$c IS NULL"
                "true" -> "$c IS TRUE"
                "false" -> "$c IS FALSE"
                else -> throw BadRequest("bad value for is: ${f.value}")
            }
            "in" -> {
                // Values are split at every comma, so a quoted value that contains a comma breaks
                // apart here. PostgREST keeps such a value whole.
                val values = f.value.removePrefix("(").removeSuffix(")").split(',').map { it.trim().trim('"') }
                params.addAll(values)
                "$c IN (${values.joinToString { "?" }})"
            }
            else -> throw BadRequest("unknown operator ${f.op}")
        }
        if (f.negate) "NOT ($sql)" else sql
    }

    /** A json object per row of [table] (aliased [alias]) with the selected items. */
    fun row(table: String, alias: String, items: List<Item>, filters: List<Filter>, path: String): String {
        val pairs = items.flatMap { item ->
            when (item) {
                Star -> catalog.columns[table].orEmpty().map { "'$it', $alias.\"$it\"" }
                is Col -> listOf("'${item.key}', $alias.${catalog.column(table, item.name)}")
                is Embed -> listOf("'${item.key}', " + embed(table, alias, item, filters, path))
            }
        }
        return "json_build_object(${pairs.joinToString()})"
    }

    private class Relation(val table: String, val toOne: Boolean, val join: (String, String) -> String)

    private fun relation(parent: String, embed: Embed): Relation {
        /**
         * Only a direct foreign key between the two tables counts. PostgREST also embeds across a
         * junction table for many-to-many relations.
         */
        val fk = catalog.fks.filter {
            (it.src == parent && it.dst == embed.name) || (it.dst == parent && it.src == embed.name)
        }.filter { embed.hint == null || it.name == embed.hint || it.srcCol == embed.hint }
            .singleOrNull() ?: throw BadRequest("Could not find one relationship between '$parent' and '${embed.name}'")
        return if (fk.src == parent) Relation(fk.dst, true) { p, c -> "$c.\"${fk.dstCol}\" = $p.\"${fk.srcCol}\"" }
        else Relation(fk.src, false) { p, c -> "$c.\"${fk.srcCol}\" = $p.\"${fk.dstCol}\"" }
    }

    private fun embed(parent: String, parentAlias: String, embed: Embed, filters: List<Filter>, path: String): String {
        val rel = relation(parent, embed)
        val childPath = if (path.isEmpty()) embed.name else "$path.${embed.name}"
        val a = alias()
        val obj = row(rel.table, a, embed.items, filters, childPath)
        val where = (listOf(rel.join(parentAlias, a)) + conditions(rel.table, a, filters.filter { it.path == childPath }))
            .joinToString(" AND ")
        return if (rel.toOne) "(SELECT $obj FROM ${catalog.table(rel.table)} $a WHERE $where LIMIT 1)"
        else "(SELECT coalesce(json_agg($obj), '[]'::json) FROM ${catalog.table(rel.table)} $a WHERE $where)"
    }

    /** EXISTS conditions of the !inner embeds: a row without its embedded row is left out. */
    fun inner(parent: String, parentAlias: String, items: List<Item>, filters: List<Filter>, path: String = ""): List<String> =
        items.filterIsInstance<Embed>().filter { it.inner }.map { e ->
            val rel = relation(parent, e)
            val childPath = if (path.isEmpty()) e.name else "$path.${e.name}"
            val a = alias()
            val where = listOf(rel.join(parentAlias, a)) + conditions(rel.table, a, filters.filter { it.path == childPath }) +
                inner(rel.table, a, e.items, filters, childPath)
            "EXISTS (SELECT 1 FROM ${catalog.table(rel.table)} $a WHERE ${where.joinToString(" AND ")})"
        }
}

private fun orderBy(catalog: Catalog, table: String, alias: String, order: String?): String {
    if (order.isNullOrBlank()) return ""
    return " ORDER BY " + order.split(',').joinToString { term ->
        val bits = term.trim().split('.')
        buildString {
            append("$alias.${catalog.column(table, bits[0])}")
            if ("desc" in bits) append(" DESC") else append(" ASC")
            if ("nullslast" in bits) append(" NULLS LAST")
            if ("nullsfirst" in bits) append(" NULLS FIRST")
        }
    }
}

/**
 * Paging comes only from limit and offset. A Range header is ignored, no Content-Range is sent,
 * and Prefer count has no effect, unlike PostgREST, which supports all three.
 */
private fun select(catalog: Catalog, table: String, params: Parameters): Sql.() -> String = {
    val items = parseSelect(params["select"] ?: "*")
    val filters = parseFilters(params)
    val a = alias()
    val obj = row(table, a, items, filters, "")
    val where = conditions(table, a, filters.filter { it.path.isEmpty() }) + inner(table, a, items, filters)
    val order = orderBy(catalog, table, a, params["order"])
    val limit = params["limit"]?.toIntOrNull()?.let { " LIMIT $it" } ?: ""
    val offset = params["offset"]?.toIntOrNull()?.let { " OFFSET $it" } ?: ""
    "SELECT coalesce(json_agg(r.j ORDER BY r.n), '[]'::json) FROM (SELECT $obj AS j, row_number() OVER (${order.trim()}) AS n " +
        "FROM ${catalog.table(table)} $a" + (if (where.isEmpty()) "" else " WHERE " + where.joinToString(" AND ")) +
        "$order$limit$offset) r"
}

/** The rows a data-modifying statement returns, as one json array. */
private fun rows(statement: String) =
    "WITH w AS ($statement RETURNING *) SELECT coalesce(json_agg(row_to_json(w)), '[]'::json) FROM w"

private fun Connection.jsonQuery(sql: Sql, text: String): String =
    prepareStatement(text).use { ps ->
        bind(ps, sql.params)
        ps.executeQuery().use { rs -> rs.next(); rs.getString(1) ?: "[]" }
    }

private suspend fun ApplicationCall.handle(stub: SupabaseStub, block: (uid: String?) -> Pair<HttpStatusCode, String?>) {
    try {
        if (!stub.keyAccepted(this)) throw BadRequest("Invalid API key", HttpStatusCode.Unauthorized)
        val (status, body) = block(stub.userId(this))
        if (body == null) respond(status, "") else json(Json.parseToJsonElement(body), status)
    } catch (e: Exception) {
        fail(e)
    }
}

private fun ApplicationCall.wantsRows() = request.headers["Prefer"]?.contains("return=representation") == true

internal fun Route.restRoutes(stub: SupabaseStub) {
    get("/rest/v1/{table}") {
        call.handle(stub) { uid ->
            val sql = Sql(stub.catalog)
            val text = select(stub.catalog, call.parameters["table"]!!, call.request.queryParameters).invoke(sql)
            HttpStatusCode.OK to stub.asUser(uid) { it.jsonQuery(sql, text) }
        }
    }

    post("/rest/v1/{table}") {
        val body = call.receiveText()
        call.handle(stub) { uid ->
            val table = call.parameters["table"]!!
            val parsed = Json.parseToJsonElement(body)
            val rows = if (parsed is JsonArray) parsed else JsonArray(listOf(parsed))
            val columns = call.request.queryParameters["columns"]?.split(',')?.map { it.trim().trim('"') }
                ?: rows.flatMap { it.jsonObject.keys }.distinct()
            val cols = columns.joinToString { stub.catalog.column(table, it) }
            val t = stub.catalog.table(table)
            val sql = Sql(stub.catalog).apply { params += rows.toString() }
            val result = stub.asUser(uid) {
                // on_conflict and Prefer resolution are ignored, so an upsert here is a plain
                // insert that fails on a duplicate key.
                it.jsonQuery(sql, rows("INSERT INTO $t ($cols) SELECT $cols FROM json_populate_recordset(NULL::$t, ?::json)"))
            }
            HttpStatusCode.Created to result.takeIf { call.wantsRows() }
        }
    }

    patch("/rest/v1/{table}") {
        val body = call.receiveText()
        call.handle(stub) { uid ->
            val table = call.parameters["table"]!!
            val values = Json.parseToJsonElement(body).jsonObject
            val cols = values.keys.joinToString { stub.catalog.column(table, it) }
            val t = stub.catalog.table(table)
            val sql = Sql(stub.catalog).apply { params += values.toString() }
            val where = sql.conditions(table, "t0", parseFilters(call.request.queryParameters))
            val result = stub.asUser(uid) {
                it.jsonQuery(sql, rows("UPDATE $t AS t0 SET ($cols) = (SELECT $cols FROM json_populate_record(NULL::$t, ?::json))" +
                    (if (where.isEmpty()) "" else " WHERE " + where.joinToString(" AND "))))
            }
            if (call.wantsRows()) HttpStatusCode.OK to result else HttpStatusCode.NoContent to null
        }
    }

    delete("/rest/v1/{table}") {
        call.handle(stub) { uid ->
            val table = call.parameters["table"]!!
            val sql = Sql(stub.catalog)
            val where = sql.conditions(table, "t0", parseFilters(call.request.queryParameters))
            val result = stub.asUser(uid) {
                it.jsonQuery(sql, rows("DELETE FROM ${stub.catalog.table(table)} AS t0" +
                    (if (where.isEmpty()) "" else " WHERE " + where.joinToString(" AND "))))
            }
            if (call.wantsRows()) HttpStatusCode.OK to result else HttpStatusCode.NoContent to null
        }
    }

    // Functions can be called only with POST here. PostgREST also calls them with GET and
    // arguments in the query string.
    post("/rest/v1/rpc/{function}") {
        val body = call.receiveText()
        call.handle(stub) { uid ->
            val function = name(call.parameters["function"]!!)
            if (function !in stub.catalog.functions) throw BadRequest("Could not find the function public.$function", HttpStatusCode.NotFound)
            val args = if (body.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(body).jsonObject
            val sql = Sql(stub.catalog).apply { params.addAll(args.values.map { it.text() }) }
            val text = "SELECT to_json(public.\"$function\"(${args.keys.joinToString { "\"${name(it)}\" => ?" }}))"
            HttpStatusCode.OK to stub.asUser(uid) { it.jsonQuery(sql, text) }
        }
    }
}

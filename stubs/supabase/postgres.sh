#!/usr/bin/env bash
# Stand-in part of the Supabase replacement: starts the PostgreSQL it works on, a private cluster
# with trust auth on 127.0.0.1:${SUPABASE_STUB_PG_PORT:-54329}, database "sehatech".
# Installs Debian's postgresql package when the machine lacks it. Safe to run again.
set -euo pipefail
port=${SUPABASE_STUB_PG_PORT:-54329}
dir=${SUPABASE_STUB_PG_DIR:-/tmp/sehatech-pg}
bin=$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1 || true)
if [ -z "$bin" ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
    bin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
fi
# initdb and the server refuse to run as root
as_pg() { if [ "$(id -u)" = 0 ]; then su postgres -s /bin/sh -c "$1"; else sh -c "$1"; fi; }
if ! "$bin/pg_isready" -q -h 127.0.0.1 -p "$port"; then
    mkdir -p "$dir"
    [ "$(id -u)" = 0 ] && chown postgres "$dir"
    [ -f "$dir/PG_VERSION" ] || as_pg "'$bin/initdb' -D '$dir' -U postgres -A trust" > /dev/null
    as_pg "'$bin/pg_ctl' -D '$dir' -l '$dir/server.log' -w -o \"-p $port -k /tmp -c listen_addresses=127.0.0.1 -c fsync=off\" start" > /dev/null
fi
"$bin/psql" -h 127.0.0.1 -p "$port" -U postgres -tAc "SELECT 1 FROM pg_database WHERE datname = 'sehatech'" | grep -q 1 ||
    "$bin/createdb" -h 127.0.0.1 -p "$port" -U postgres sehatech
echo "jdbc:postgresql://127.0.0.1:$port/sehatech?user=postgres"

#!/usr/bin/env bash
# Stand-in for the Veltero Access backend: installs, starts and stops parse-server (server.js,
# with the app's cloud code) on a local PostgreSQL with PostGIS, on loopback only.
#   backend.sh install   machine packages, npm packages, database role and database (idempotent)
#   backend.sh start     installs what is missing, then starts PostgreSQL and the server
#   backend.sh stop      stops the server and the PostgreSQL cluster it started
#   backend.sh run CMD   starts, runs the command, stops, and exits with the command's status
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
run="$here/.run"
pg_version=15
db=veltero_access

install() {
  local need=()
  command -v node >/dev/null || need+=(nodejs npm)
  [ -x /usr/lib/postgresql/$pg_version/bin/postgres ] || need+=(postgresql-$pg_version)
  [ -f /usr/share/postgresql/$pg_version/extension/postgis.control ] || need+=(postgresql-$pg_version-postgis-3)
  if [ ${#need[@]} -gt 0 ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${need[@]}"
  fi
  [ -d "$here/node_modules/parse-server" ] || (cd "$here" && npm ci --no-audit --no-fund)
  start_postgres
  su postgres -c "psql -qtAc \"SELECT 1 FROM pg_roles WHERE rolname='$db'\"" | grep -q 1 ||
    su postgres -c "psql -qc \"CREATE ROLE $db LOGIN SUPERUSER PASSWORD '$db'\""
  su postgres -c "psql -qtAc \"SELECT 1 FROM pg_database WHERE datname='$db'\"" | grep -q 1 ||
    su postgres -c "createdb -O $db $db"
}

start_postgres() {
  [ -d /etc/postgresql/$pg_version/main ] || pg_createcluster $pg_version main
  if ! pg_ctlcluster $pg_version main status >/dev/null 2>&1; then
    pg_ctlcluster $pg_version main start
    mkdir -p "$run" && touch "$run/postgres-started"
  fi
}

start() {
  install
  stop_server
  mkdir -p "$run"
  PARSE_SERVER_LOGS_FOLDER="$run/logs" nohup node "$here/server.js" > "$run/server.log" 2>&1 &
  echo $! > "$run/server.pid"
  for _ in $(seq 60); do
    curl -sf http://127.0.0.1:1337/parse/health >/dev/null && return 0
    sleep 1
  done
  cat "$run/server.log"
  echo "the backend stand-in did not start" >&2
  return 1
}

stop_server() {
  if [ -f "$run/server.pid" ]; then
    local pid
    pid="$(cat "$run/server.pid")"
    kill "$pid" 2>/dev/null || true
    while kill -0 "$pid" 2>/dev/null; do sleep 0.2; done
    rm -f "$run/server.pid"
  fi
}

stop() {
  stop_server
  if [ -f "$run/postgres-started" ]; then
    pg_ctlcluster $pg_version main stop || true
    rm -f "$run/postgres-started"
  fi
}

run() {
  start
  local status=0
  "$@" || status=$?
  stop
  return $status
}

"${@:?usage: backend.sh install|start|stop|run CMD}"

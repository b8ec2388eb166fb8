#!/usr/bin/env bash
# Starts the whole mod on the host stand-in, with the stand-ins it needs: the licence server
# (stubs/license_server.py) on loopback, SYDETOR_SUPABASE_URL pointing at it, and the agent CLI
# (stubs/bin/claude) first on PATH. The player's lines come from standard input (see Launch.main).
set -euo pipefail
cd "$(dirname "$0")/.."
url_file="$(mktemp)"
python3 stubs/license_server.py >"$url_file" &
licence=$!
trap 'kill "$licence" 2>/dev/null; rm -f "$url_file"' EXIT
for _ in $(seq 50); do [ -s "$url_file" ] && break; sleep 0.1; done
export SYDETOR_SUPABASE_URL="$(head -1 "$url_file")"
export PATH="$PWD/stubs/bin:$PATH"
JAVA_HOME="$(bash .ci/jdk)" mvn -B -q compile exec:java -Dexec.mainClass=net.fabricmc.loader.impl.Launch

#!/usr/bin/env bash
# Stops the backend stand-in started by start.sh (by the pid it wrote).
STUB=$(cd "$(dirname "$0")/../.." && pwd)/target/stub
[ -f "$STUB/backend.pid" ] || { echo "backend stand-in not running"; exit 0; }
PID=$(cat "$STUB/backend.pid")
kill "$PID" 2>/dev/null
for _ in $(seq 1 20); do kill -0 "$PID" 2>/dev/null || break; sleep 0.25; done
kill -9 "$PID" 2>/dev/null
rm -f "$STUB/backend.pid"
echo "backend stand-in stopped"

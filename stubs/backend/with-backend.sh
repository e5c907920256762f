#!/usr/bin/env bash
# Runs a Maven command with the backend stand-in up: starts it, appends -Dtest.jvm.args=<its JVM settings>
# to the command, stops it afterwards and exits with the command's status.
# Example: bash stubs/backend/with-backend.sh mvn -B test
HERE=$(cd "$(dirname "$0")" && pwd)
bash "$HERE/start.sh" || exit 1
trap 'bash "$HERE/stop.sh"' EXIT
"$@" -Dtest.jvm.args="$(cat "$HERE/../../target/stub/jvm.args")"

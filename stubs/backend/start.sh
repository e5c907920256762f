#!/usr/bin/env bash
# Starts the backend stand-in (Backend.java) in the background on 127.0.0.1:443 (HTTPS) and :80 (HTTP).
# First makes, if missing, under target/stub/: the audio (make-audio.sh), a PKCS12 key whose certificate
# names every host (backend.p12), a trust store holding that certificate (trust.p12, plus backend.pem for curl),
# a hosts file, and jvm.args: the JVM settings that send a test JVM to the stand-in.
# Stop it with stop.sh. Example: bash stubs/backend/start.sh && mvn -B test -Dtest.jvm.args="$(cat target/stub/jvm.args)"
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
ROOT=$(cd "$HERE/../.." && pwd)
STUB=$ROOT/target/stub
HOSTS="services.broadcaster.example streams.broadcaster.example www.broadcaster.example www1.feeds.example
 www1.station.example www1.radio-feeds.example jetapi.streamguys.com metrics.brightcove.com
 giving.northwind.example www.media.example"
mkdir -p "$STUB"

[ -f "$STUB/audio/.done" ] || bash "$HERE/make-audio.sh"

if [ ! -f "$STUB/trust.p12" ]; then
    rm -f "$STUB/backend.p12" "$STUB/backend.pem"
    od -An -N12 -tx1 /dev/urandom | tr -d ' \n' > "$STUB/password"
    PW=$(cat "$STUB/password")
    SAN=$(for h in $HOSTS; do printf 'dns:%s,' "$h"; done)
    keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=Backend stand-in" \
        -ext "SAN=${SAN%,}" -storetype PKCS12 -keystore "$STUB/backend.p12" -storepass "$PW" -keypass "$PW" >> "$STUB/keytool.log" 2>&1
    keytool -exportcert -rfc -alias backend -keystore "$STUB/backend.p12" -storepass "$PW" -file "$STUB/backend.pem" >> "$STUB/keytool.log" 2>&1
    keytool -importcert -noprompt -alias backend -file "$STUB/backend.pem" -storetype PKCS12 \
        -keystore "$STUB/trust.p12" -storepass "$PW" >> "$STUB/keytool.log" 2>&1
fi
PW=$(cat "$STUB/password")
echo "127.0.0.1 $(echo $HOSTS)" > "$STUB/hosts"
echo "-Djdk.net.hosts.file=$STUB/hosts -Djavax.net.ssl.trustStore=$STUB/trust.p12 -Djavax.net.ssl.trustStorePassword=$PW -Djavax.net.ssl.trustStoreType=PKCS12" > "$STUB/jvm.args"

if [ -f "$STUB/backend.pid" ] && kill -0 "$(cat "$STUB/backend.pid")" 2>/dev/null; then
    echo "backend stand-in already running (pid $(cat "$STUB/backend.pid"))"
else
    nohup java "$HERE/Backend.java" "$HERE/data" "$STUB" "$STUB/backend.p12" "$PW" > "$STUB/backend.log" 2>&1 &
    echo $! > "$STUB/backend.pid"
    for _ in $(seq 1 120); do
        grep -q "stand-in ready" "$STUB/backend.log" && break
        if ! kill -0 "$(cat "$STUB/backend.pid")" 2>/dev/null; then
            echo "backend stand-in failed to start:" >&2; tail -20 "$STUB/backend.log" >&2; rm -f "$STUB/backend.pid"; exit 1
        fi
        sleep 0.5
    done
    grep -q "stand-in ready" "$STUB/backend.log" || { echo "backend stand-in did not come up" >&2; tail -20 "$STUB/backend.log" >&2; exit 1; }
    echo "backend stand-in running (pid $(cat "$STUB/backend.pid"), log $STUB/backend.log)"
fi
echo "JVM settings (in $STUB/jvm.args): $(cat "$STUB/jvm.args")"

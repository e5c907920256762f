#!/usr/bin/env bash
# Makes the backend stand-in's audio: one short MP3 tone per "tone.NAME=HZ" line of data/audio.properties,
# into target/stub/audio/NAME.mp3 (44.1 kHz mono, CBR at "kbps"). Needs sox with MP3 support (apt: sox libsox-fmt-mp3).
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
OUT=$(cd "$HERE/../.." && pwd)/target/stub/audio
PROPS=$HERE/data/audio.properties
prop() { sed -n "s/^$1=//p" "$PROPS"; }
SECONDS_EACH=$(prop seconds)
KBPS=$(prop kbps)
mkdir -p "$OUT"
sed -n 's/^tone\.\([a-z0-9]*\)=\(.*\)$/\1 \2/p' "$PROPS" | while read -r name hz; do
    sox -n -r 44100 -c 1 -C "$KBPS" "$OUT/$name.mp3" synth "$SECONDS_EACH" sine "$hz" vol 0.5
done
touch "$OUT/.done"
echo "audio made in $OUT"

#!/usr/bin/env bash
# Sound-card stand-in for machines with none: a PulseAudio daemon with a null sink, which takes
# sound in real time as a card does. Debian's libasound2-plugins routes ALSA's default device,
# which Java Sound plays to, into it. Needs Debian's pulseaudio and libasound2-plugins.
# Stop it with: pulseaudio --kill
set -e
pulseaudio --check 2>/dev/null && exit 0
pulseaudio -n --daemonize=yes --exit-idle-time=-1 --load=module-null-sink --load=module-native-protocol-unix
for i in $(seq 50); do pactl info >/dev/null 2>&1 && exit 0; sleep 0.1; done
echo "sound-card stand-in did not start" >&2
exit 1

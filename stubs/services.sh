#!/bin/sh
# Stand-in host services for 24USip on this machine: starts the SIP server (kamailio with
# stubs/kamailio.cfg) and the sound server (pulseaudio with a null sink and source), each only
# when it is not already running.
here=$(cd "$(dirname "$0")" && pwd)
if ! pgrep -x kamailio >/dev/null; then
    kamailio -f "$here/kamailio.cfg" -DD -E >/tmp/24usip-kamailio.log 2>&1 &
fi
if ! pulseaudio --check 2>/dev/null; then
    pulseaudio --daemonize=yes -n --exit-idle-time=-1 --load=module-native-protocol-unix \
        --load="module-null-sink sink_name=null" --load="module-null-source source_name=nullsrc"
fi
sleep 1

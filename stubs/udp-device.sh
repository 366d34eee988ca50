#!/bin/sh
# Starts the stand-in 32-bit bootloader device (standin.device.UdpDevice) on 127.0.0.1.
# Usage: stubs/udp-device.sh [port, default 6234] [key=value ...]
set -e
cd "$(dirname "$0")/.."
javac -d target/standin-device stubs/standin/device/*.java
exec java -cp target/standin-device standin.device.UdpDevice "$@"

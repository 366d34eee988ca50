#!/bin/sh
# Starts the stand-in bootloader device (standin.device.SerialDevice) on a socat pty linked as /dev/ttyUSB90.
# Usage: stubs/serial-device.sh [/dev/ttyUSB9x] [key=value ...]    e.g. stubs/serial-device.sh family=PIC16
set -e
cd "$(dirname "$0")/.."
javac -d target/standin-device stubs/standin/device/*.java
exec java -cp target/standin-device standin.device.SerialDevice "$@"

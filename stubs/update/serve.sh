#!/usr/bin/env bash
# Stand-in for the update server of Spectra Converter, not the real one: it serves version.txt and
# Spectra_Converter.jar from a folder on loopback, handing the work on to Python's plain file server.
# Usage: stubs/update/serve.sh [FOLDER] [PORT]   (FOLDER defaults to this folder, PORT to 8765)
# Start the program against it with -Dupdate.url=http://127.0.0.1:PORT (see README).
here=$(cd "$(dirname "$0")" && pwd)
exec python3 -m http.server "${2:-8765}" --bind 127.0.0.1 --directory "${1:-$here}"

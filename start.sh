#!/usr/bin/env bash
# Starts the program: the stand-in servers, then Mj16App under Robolectric (host.Start), playing
# the script given as the argument and printing what the screen shows after each step.
set -e
cd "$(dirname "$0")"
script=$(realpath "$1")
. stubs/servers.sh
mvn -B -q test -Dtest=host.Start -Dsurefire.failIfNoSpecifiedTests=false -Dscript="$script" $SERVER_ARGS

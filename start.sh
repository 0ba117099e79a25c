#!/usr/bin/env bash
# The app's start: the node stand-in, then the app under Robolectric (its host here).
#   bash start.sh                 status tab (private); TAB=public bash start.sh for the public one
#   bash start.sh payload.json    delivers that FCM data map to the push service
set -eu
cd "$(dirname "$0")"
started=""
if ! (exec 3<>/dev/tcp/127.0.0.1/3000) 2>/dev/null; then
  node stubs/node/server.js > /tmp/node-stand-in.log 2>&1 &
  started=$!
  trap 'kill $started' EXIT
  sleep 1
fi
payload=""
[ $# -gt 0 ] && payload=$(realpath "$1")
mvn -B -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false -Dpayload="$payload" -Dtab="${TAB:-private}"

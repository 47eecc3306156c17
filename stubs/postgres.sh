#!/usr/bin/env bash
# Stand-in for the platform database server: starts this machine's PostgreSQL cluster (installing
# Debian's postgresql when it is missing) and gives the tests a password login on 127.0.0.1:5432
# (user postgres, password postgres). The tests load stubs/platform.sql themselves.
set -euo pipefail
if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
fi
ver=$(ls /usr/lib/postgresql | sort -V | tail -n 1)
pg_lsclusters -h | grep -q "^$ver main " || pg_createcluster "$ver" main >/dev/null
pg_lsclusters -h | grep -q "^$ver main .* online" || pg_ctlcluster "$ver" main start
for _ in $(seq 30); do
  pg_isready -q -h 127.0.0.1 -p 5432 && break
  sleep 1
done
su postgres -c "psql -q -v ON_ERROR_STOP=1 -c \"ALTER USER postgres PASSWORD 'postgres'\""

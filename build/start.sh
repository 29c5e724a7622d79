#!/usr/bin/env bash
# Starts the app as Android's launcher would, under Robolectric, against the portal stand-in:
# Launcher starts StartActivity, then each activity the app starts, and prints each screen.
# The user's matricula and senha: build/start.sh [MATRICULA SENHA] (default: the seed's student).
set -euo pipefail
cd "$(dirname "$0")/.."
exec bash build/test.sh -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false \
    -Dmatricula="${1:-1001}" -Dsenha="${2:-aluno123}"

#!/usr/bin/env bash
# Starts the portal stand-in (stubs/portal.py) on 127.0.0.1:443 in the background. It first makes,
# in target/stubs, a certificate for campus.example and portal.example, the trust store and the
# hosts file that the test JVM is given (see the surefire argLine in pom.xml).
# Stop it with: kill "$(cat target/stubs/portal.pid)"
set -euo pipefail
cd "$(dirname "$0")/.."
dir=target/stubs
mkdir -p $dir
if [ ! -f $dir/truststore.p12 ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=campus.example \
        -addext subjectAltName=DNS:campus.example,DNS:portal.example,DNS:localhost \
        -keyout $dir/key.pem -out $dir/cert.pem 2>/dev/null
    keytool -importcert -noprompt -alias portal -file $dir/cert.pem -keystore $dir/truststore.p12 \
        -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
printf '127.0.0.1 campus.example portal.example localhost\n' > $dir/hosts
[ -f $dir/portal.pid ] && kill "$(cat $dir/portal.pid)" 2>/dev/null || true
python3 stubs/portal.py $dir/cert.pem $dir/key.pem > $dir/portal.log 2>&1 &
echo $! > $dir/portal.pid
for _ in $(seq 50); do
    (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && exit 0
    sleep 0.1
done
echo "start.sh: the portal stand-in did not start, see $dir/portal.log" >&2
exit 1

#!/bin/sh
# Stand-in for the app's backend server: makes its test-only key for the name server.example.
# The same file is the server's key store (-Dstubserver.keystore) and the app JVM's trust store
# (-Djavax.net.ssl.trustStore, password changeit). Skips the work when the file exists.
# Usage: stubs/server/make-keystore.sh [keystore path, default target/stub-server.jks]
set -e
KS=${1:-target/stub-server.jks}
[ -f "$KS" ] && exit 0
mkdir -p "$(dirname "$KS")"
keytool -genkeypair -alias server.example -keyalg RSA -keysize 2048 -validity 3650 \
	-dname CN=server.example -ext SAN=dns:server.example \
	-storetype JKS -keystore "$KS.tmp" -storepass changeit -keypass changeit
# The certificate also as a trusted entry, for trust managers that read only those.
keytool -exportcert -rfc -alias server.example -keystore "$KS.tmp" -storepass changeit -file "$KS.pem"
keytool -importcert -noprompt -alias server.example.ca -file "$KS.pem" -keystore "$KS.tmp" -storepass changeit
mv "$KS.tmp" "$KS"

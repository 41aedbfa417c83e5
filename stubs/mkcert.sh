#!/usr/bin/env bash
# stubs/mkcert.sh: makes the TLS certificate of the stand-in for the app's server (stubs/server), written from the
# app's https:// URLs. Creates, with keytool, once (skipped when both files exist):
#   target/stubs/server.p12  self-signed RSA key + certificate naming every host of stubs/hosts (the https ones among
#                            them: api.weixin.qq.com, pay.example, pay1.example, server.example, share.example,
#                            share.bonuswall.example, uc.example), password changeit; the server's key store
#   target/stubs/trust.p12   that certificate as a trusted entry, password changeit; for the app's JVM:
#                            -Djavax.net.ssl.trustStore=target/stubs/trust.p12 -Djavax.net.ssl.trustStorePassword=changeit
set -euo pipefail
root="$(cd "$(dirname "$0")/.." && pwd)"
out="$root/target/stubs"
if [ -f "$out/server.p12" ] && [ -f "$out/trust.p12" ]; then
    exit 0
fi
mkdir -p "$out"
rm -f "$out/server.p12" "$out/trust.p12" "$out/server.crt"
san="$(grep -vE '^[[:space:]]*(#|$)' "$root/stubs/hosts" | awk '{for (i = 2; i <= NF; i++) printf "dns:%s,", $i}')dns:localhost,ip:127.0.0.1"
keytool -genkeypair -alias stub-server -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=stub server, O=hongbao360 stand-in" -ext "SAN=$san" \
    -storetype PKCS12 -keystore "$out/server.p12" -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias stub-server -keystore "$out/server.p12" -storepass changeit -file "$out/server.crt"
keytool -importcert -noprompt -alias stub-server -file "$out/server.crt" \
    -storetype PKCS12 -keystore "$out/trust.p12" -storepass changeit

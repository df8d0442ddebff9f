#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs onto the class path,
# generates R with Debian's aapt and makes the backend stand-in's TLS certificate.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get install -y aapt android-framework-res || { apt-get update && apt-get install -y aapt android-framework-res; }
fi
mkdir -p $T/aar $T/classes $T/generated-sources/r
res=(-S src/main/res)
[ -d stubs/res ] && res+=(-S stubs/res)
pkgs=com.tencent.qcloud.tim.uikit
for aar in $T/aars/*.aar; do
    d=$T/aar/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && unzip -qo "$aar" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && { unzip -qo "$j" -d $T/classes -x 'META-INF/*' || [ $? -eq 11 ]; }
        done
    fi
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true)
    [ -n "$p" ] && pkgs="$pkgs:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    --extra-packages "$pkgs" -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_
if [ ! -f $T/backend-trust.jks ]; then
    san=$(awk '$1=="127.0.0.1"{for(i=2;i<=NF;i++) printf "%sdns:%s", (n++?",":""), $i}' stubs/hosts)
    keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend \
        -ext "san=$san" -keystore $T/backend.jks -storepass changeit -keypass changeit -noprompt
    keytool -exportcert -alias backend -keystore $T/backend.jks -storepass changeit -file $T/backend.crt
    keytool -importcert -alias backend -file $T/backend.crt -keystore $T/backend-trust.jks \
        -storepass changeit -noprompt
fi

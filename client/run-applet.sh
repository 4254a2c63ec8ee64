#!/usr/bin/env bash
# Starts the chat applet in IcedTea-Web: builds the jar, signs it with a throwaway key made under
# target/ (never committed), lays out the jar, the JNLP and the code-base files in target/applet/,
# and runs javaws on the JNLP.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q package -DskipTests
out=target/applet
mkdir -p "$out"
cp client/codebase/* "$out"/
# A jar laid out and signed before is kept while unchanged: an applet already running loads its classes from it.
if [ ! -f "$out/chat.jar" ] || [ target/chat.jar -nt "$out/chat.jar" ]; then
   cp target/chat.jar "$out"/
   [ -f target/throwaway.jks ] || keytool -genkeypair -keystore target/throwaway.jks -storepass throwaway \
      -keypass throwaway -alias chat -dname CN=chat -keyalg RSA -validity 30
   jarsigner -keystore target/throwaway.jks -storepass throwaway "$out/chat.jar" chat >/dev/null
fi
sed "s|@CODEBASE@|file://$(realpath "$out")/|" client/chat.jnlp > "$out/chat.jnlp"
exec javaws -Xnofork -Xtrustall "$out/chat.jnlp"

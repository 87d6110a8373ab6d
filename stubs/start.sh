#!/usr/bin/env bash
# Builds the MIDlet and starts it in the MicroEmulator window at 240x320 with the stand-ins:
# phone APIs from stubs/ on the JVM class path, the stand-in servers (sign-in user@example.com /
# secret), a sample shared video and the sample contacts. Needs a display (or run it under
# xvfb-run -a). Settings, as environment variables:
#   VIDEO    URL of the video the gallery shares at start (default file:///root1/clip.3gp; empty: none)
#   RUN_DIR  where the run keeps the phone's files, record stores, outbox and server data (target/run)
#   LATEST   MIDlet-Version the update check publishes (default 1.0.0, no update)
#   LOCALE   the phone's language, e.g. it or de (default: the JVM's)
# While it runs, writing a URL into $RUN_DIR/share shares that video with the running MIDlet.
set -e
cd "$(dirname "$0")/.."
mvn -q package -DskipTests
RUN_DIR=$(mkdir -p "${RUN_DIR:-target/run}" && cd "${RUN_DIR:-target/run}" && pwd)
mkdir -p "$RUN_DIR/.microemulator/filesystem/root1"
[ -f "$RUN_DIR/.microemulator/filesystem/root1/clip.3gp" ] || head -c 300000 /dev/urandom > "$RUN_DIR/.microemulator/filesystem/root1/clip.3gp"
CP=$(ls target/lib/*.jar | tr '\n' ':')target/youtubeuploader-stubs.jar
exec java -Duser.home="$RUN_DIR" -Djdk.net.hosts.file=stubs/hosts ${LOCALE:+-Duser.language=$LOCALE} \
  -Dgallery.video="${VIDEO-file:///root1/clip.3gp}" -Dgallery.share="$RUN_DIR/share" \
  -Dcontacts.file=stubs/contacts.txt -Dsms.outbox="$RUN_DIR/outbox.txt" \
  -Dstandin.data="$RUN_DIR/server" -Dstandin.latestVersion="${LATEST:-1.0.0}" \
  -cp "$CP" standin.Phone --resizableDevice 240 320 \
  --appclasspath target/youtubeuploader.jar com.sonyericsson.youtubeuploader.YouTubeUploader \
  --propertiesjad target/YouTubeUploader.jad

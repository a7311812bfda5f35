#!/usr/bin/env bash
# Starts the stand-ins on this machine, for the publishing run and the tests:
# - the flood feed: stubs/ served by Python's http.server on 127.0.0.1:8931 (sample: flood-monitoring/id/floods.json)
# - Amazon S3: s3proxy, fetched with Maven, run from stubs/s3proxy.properties on 127.0.0.1:8932,
#   with the bucket of widgets/conf.yaml
# A stand-in that already answers is left as it is; those started here leave their PIDs in target/stubs/.
set -e
cd "$(dirname "$0")/.."
mkdir -p target/stubs target/s3proxy
answers() { curl -s -o /dev/null "$@"; }
if ! answers http://127.0.0.1:8931/; then
    (cd stubs && exec python3 -m http.server 8931 --bind 127.0.0.1) >target/stubs/feed.log 2>&1 &
    echo $! >target/stubs/feed.pid
fi
if ! answers http://127.0.0.1:8932/; then
    jar=target/stubs/s3proxy-2.6.0-jar-with-dependencies.jar
    [ -f $jar ] || mvn -q org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy \
        -Dartifact=org.gaul:s3proxy:2.6.0:jar:jar-with-dependencies -DoutputDirectory=target/stubs
    java -jar $jar --properties stubs/s3proxy.properties >target/stubs/s3proxy.log 2>&1 &
    echo $! >target/stubs/s3proxy.pid
fi
for i in $(seq 60); do
    answers http://127.0.0.1:8931/ && answers http://127.0.0.1:8932/ && break
    sleep 1
done
answers -X PUT http://127.0.0.1:8932/$(sed -n 's/^s3bucket: *//p' widgets/conf.yaml)

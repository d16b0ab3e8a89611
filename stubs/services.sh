#!/usr/bin/env bash
# Starts the servers that the program talks to on this machine, each only if its port isn't
# already listening: db (MariaDB 3306), redis (one-node cluster 7000), hbase (standalone, ZooKeeper
# 2181), kafka (KRaft broker 9092), split (the split service stand-in 8090).
# Usage: stubs/services.sh [db] [redis] [hbase] [kafka] [split]   (no name starts all)
# Each writes NAME.log and NAME.pid in $SERVICES_DIR (default /tmp/autosplit-services);
# end one with: kill $(cat /tmp/autosplit-services/NAME.pid)
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
DIR=${SERVICES_DIR:-/tmp/autosplit-services}
mkdir -p "$DIR"

listening() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
wait_for() { # seconds, the service whose process must stay up (- for none), command...
    local n=$1 name=$2; shift 2
    until "$@"; do
        n=$((n - 1)); [ "$n" -gt 0 ] || { echo "timed out: $*" >&2; return 1; }
        if [ "$name" != - ] && ! kill -0 "$(cat "$DIR/$name.pid")" 2>/dev/null; then
            echo "$name ended; see $DIR/$name.log" >&2; tail -n 20 "$DIR/$name.log" >&2; return 1
        fi
        sleep 1
    done
}
install() { command -v "$1" >/dev/null || { apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q "$2"; }; }
classpath() { # folder holding a pom.xml
    local file="$DIR/$(basename "$1").cp"
    [ -s "$file" ] || (cd "$1" && mvn -B -q dependency:build-classpath -Dmdep.outputFile="$file" >&2)
    cat "$file"
}

start_db() {
    install mariadbd mariadb-server
    if ! listening 3306; then
        mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
        nohup /usr/sbin/mariadbd --user=mysql --bind-address=127.0.0.1 --port=3306 --log-error="$DIR/db.log" >/dev/null 2>&1 &
        echo $! > "$DIR/db.pid"
        wait_for 60 db listening 3306
    fi
    # A new Debian install lets root in through the socket only; the program logs in over TCP.
    mariadb -uroot -h127.0.0.1 -e "SELECT 1" >/dev/null 2>&1 ||
        mariadb -uroot -e "ALTER USER root@localhost IDENTIFIED VIA mysql_native_password USING PASSWORD('') OR unix_socket"
    mariadb -uroot -h127.0.0.1 -e "CREATE DATABASE IF NOT EXISTS farm; CREATE DATABASE IF NOT EXISTS bigdata"
    mariadb -uroot -h127.0.0.1 farm < "$HERE/../src/main/resources/schema.sql"
}

start_redis() {
    if ! listening 7000; then
        install redis-server redis-server
        mkdir -p "$DIR/redis" && rm -f "$DIR/redis/nodes.conf"
        redis-server --bind 127.0.0.1 --port 7000 --cluster-enabled yes --cluster-config-file nodes.conf \
            --dir "$DIR/redis" --save "" --appendonly no --daemonize yes \
            --pidfile "$DIR/redis.pid" --logfile "$DIR/redis.log"
        wait_for 30 - listening 7000
        redis-cli -p 7000 CLUSTER ADDSLOTSRANGE 0 16383
    fi
    wait_for 30 - sh -c 'redis-cli -p 7000 CLUSTER INFO | grep -q cluster_state:ok'
}

start_hbase() {
    local cp
    cp="$HERE/hbase:$(classpath "$HERE/hbase")"
    if ! listening 2181; then
        nohup java -Dservices.dir="$DIR" -cp "$cp" org.apache.hadoop.hbase.master.HMaster start > "$DIR/hbase.log" 2>&1 &
        echo $! > "$DIR/hbase.pid"
        wait_for 180 hbase grep -q "Master has completed initialization" "$DIR/hbase.log"
    fi
    java -Dservices.dir="$DIR" -cp "$cp" "$HERE/hbase/CreateTables.java" farm_work:work farm_can:can >> "$DIR/hbase.log" 2>&1
}

start_kafka() {
    listening 9092 && return
    local cp log4j="-Dlog4j.configuration=file:$HERE/hbase/log4j.properties"
    cp=$(classpath "$HERE/kafka")
    { cat "$HERE/kafka/server.properties"; echo "log.dirs=$DIR/kafka-logs"; } > "$DIR/kafka.properties"
    if [ ! -f "$DIR/kafka-logs/meta.properties" ]; then
        java "$log4j" -cp "$cp" kafka.tools.StorageTool format -t "$(java "$log4j" -cp "$cp" kafka.tools.StorageTool random-uuid)" -c "$DIR/kafka.properties"
    fi
    nohup java -Xmx512m "$log4j" -cp "$cp" kafka.Kafka "$DIR/kafka.properties" > "$DIR/kafka.log" 2>&1 &
    echo $! > "$DIR/kafka.pid"
    wait_for 90 kafka listening 9092
}

start_split() {
    listening 8090 && return
    nohup python3 "$HERE/split_service.py" > "$DIR/split.log" 2>&1 &
    echo $! > "$DIR/split.pid"
    wait_for 30 split listening 8090
}

for name in ${@:-db redis hbase kafka split}; do
    echo "== $name"
    "start_$name"
done

# Starts the stand-in account API server (stubs/apiserver) on 127.0.0.1 for the runs and tests,
# and stops it when the shell that sources this file exits. It compiles the server, makes its key
# store and the trust store that the app's JVM is given (keytool), and sets SERVER_ARGS: the Maven
# properties that point the app's URL settings at the server and trust its certificate (the pom
# hands apiTrustStore to the app's JVM alone: Maven's own keeps trusting the registry).
# Source it from the project's root: . stubs/servers.sh
API_PORT=${API_PORT:-18443}
GAME_PORT=${GAME_PORT:-17001}
srv=target/servers
mkdir -p $srv
javac -d $srv stubs/apiserver/ApiServer.java
if [ ! -f $srv/apiserver-trust.p12 ]; then
  keytool -genkeypair -alias apiserver -keyalg RSA -keysize 2048 -validity 3650 -dname CN=127.0.0.1 \
    -ext SAN=IP:127.0.0.1,DNS:localhost -storetype PKCS12 -keystore $srv/apiserver.p12 \
    -storepass changeit -keypass changeit
  keytool -exportcert -alias apiserver -keystore $srv/apiserver.p12 -storepass changeit -file $srv/apiserver.cer
  keytool -importcert -noprompt -alias apiserver -file $srv/apiserver.cer -storetype PKCS12 \
    -keystore $srv/apiserver-trust.p12 -storepass changeit
fi
java -cp $srv apiserver.ApiServer $API_PORT $srv/apiserver.p12 changeit $GAME_PORT > $srv/apiserver.log 2>&1 &
API_PID=$!
trap 'kill $API_PID 2>/dev/null' EXIT
for i in $(seq 50); do grep -q listening $srv/apiserver.log && break; sleep 0.2; done
SERVER_ARGS="-DapiUrl=https://127.0.0.1:$API_PORT/ -DgamePort=$GAME_PORT -DapiTrustStore=$PWD/$srv/apiserver-trust.p12"

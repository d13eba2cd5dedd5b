#!/bin/sh
# Starts the emulated air, a plain phone without the program, and N phones (2 by default),
# each phone in its own MicroEmulator window with its own record stores under target/phone-N.
cd "$(dirname "$0")" || exit 1
mvn -q compile dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt || exit 1
CP="target/classes:$(cat target/classpath.txt)"
BT="-Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost"
trap 'kill 0' INT TERM EXIT
java -cp "$CP" emuair.EmuAir &
sleep 3
java -cp "$CP" $BT plainphone.PlainPhone &
for i in $(seq 1 "${1:-2}"); do
	mkdir -p "target/phone-$i"
	java -cp "$CP" $BT -Duser.home="$PWD/target/phone-$i" org.microemu.app.Main --appclassloader system zalvimex.ZalviMex &
done
wait

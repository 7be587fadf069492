#!/usr/bin/env bash
# Whole-tree compile: every .java and .kt file of src/main/java and stubs/, the exclusion list of
# pom.xml ignored, all errors reported. Prints the error count per folder and in all; the full log
# is in $OUT/errors.txt (OUT defaults to a new temporary folder). Always exits 0.
# Usage: tools/whole_compile.sh            (run `mvn -q generate-sources` once first on a clean tree)
set -u
cd "$(dirname "$0")/.."
BASE=$(pwd)
OUT=${OUT:-$(mktemp -d /tmp/whole.XXXXXX)}
mkdir -p "$OUT"
[ -d target/aar-classes ] || mvn -q generate-sources >/dev/null
[ -f target/jar-cp.txt ] || mvn -q dependency:build-classpath -Dmdep.includeScope=compile -Dmdep.outputFile=target/jar-cp.txt >/dev/null
PREPARE_OUT="$OUT" python3 tools/android_prepare.py > "$OUT/aapt.txt" 2>&1 || { echo "aapt failed:"; grep -i error "$OUT/aapt.txt" | head -20; exit 0; }
CP="$(cat target/jar-cp.txt):$BASE/target/aar-classes:$OUT/classes"
M2=~/.m2/repository
KV=2.2.20
[ -f $M2/org/jetbrains/kotlin/kotlin-compiler-embeddable/$KV/kotlin-compiler-embeddable-$KV.jar ] || \
  mvn -q dependency:get -Dartifact=org.jetbrains.kotlin:kotlin-compiler-embeddable:$KV >/dev/null
KC=$M2/org/jetbrains/kotlin/kotlin-compiler-embeddable/$KV/kotlin-compiler-embeddable-$KV.jar
for j in org/jetbrains/kotlin/kotlin-stdlib/$KV/kotlin-stdlib-$KV.jar org/jetbrains/kotlin/kotlin-script-runtime/$KV/kotlin-script-runtime-$KV.jar \
         org/jetbrains/kotlin/kotlin-reflect/1.6.10/kotlin-reflect-1.6.10.jar org/jetbrains/kotlin/kotlin-daemon-embeddable/$KV/kotlin-daemon-embeddable-$KV.jar \
         org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/1.8.0/kotlinx-coroutines-core-jvm-1.8.0.jar org/jetbrains/annotations/13.0/annotations-13.0.jar \
         org/jetbrains/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar; do KC="$KC:$M2/$j"; done
[ -z "${PRINT_KOTLINC_CP:-}" ] || { echo "$KC"; exit 0; }
find src/main/java stubs -name '*.kt' 2>/dev/null > "$OUT/kt.txt"
find src/main/java stubs -name '*.java' 2>/dev/null > "$OUT/java.txt"
if [ -s "$OUT/kt.txt" ]; then
  java -Xmx3g -cp "$KC" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -nowarn \
    -Xnullability-annotations=@android.annotation:warn -jvm-target 17 \
    -cp "$CP" -d "$OUT/kt" $(cat "$OUT/kt.txt") src/main/java stubs > "$OUT/kotlin.txt" 2>&1
fi
javac -proc:none -nowarn -Xmaxerrs 1000000 -encoding UTF-8 -cp "$CP:$OUT/kt" -d "$OUT/java" @"$OUT/java.txt" > "$OUT/javac.txt" 2>&1
grep -hE '^(src/main/java|stubs)/[^:]+\.(java|kt):[0-9]+(:[0-9]+)?: error' "$OUT/javac.txt" > "$OUT/errors.txt"
grep -hE '^(src/main/java|stubs)/[^:]+\.kt:[0-9]+:[0-9]+: error' "$OUT/kotlin.txt" >> "$OUT/errors.txt" 2>/dev/null
echo "Errors per folder (log: $OUT/errors.txt, javac: $OUT/javac.txt, kotlinc: $OUT/kotlin.txt):"
sed -E 's|^(.*)/[^/]+:[0-9]+.*|\1|' "$OUT/errors.txt" | sort | uniq -c | sort -rn
echo "total errors: $(wc -l < "$OUT/errors.txt") in $(cut -d: -f1 "$OUT/errors.txt" | sort -u | wc -l) files"

#!/usr/bin/env bash
# Builds stubs/native (the stand-in for libI_LX_SDK) into target/native with the machine's gcc.
# JNI headers come from $JAVA_HOME, else from the JDK that owns the `javac` on PATH.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/native
src=stubs/native/lx_sdk.c
out=target/native/libI_LX_SDK.so
[ "$out" -nt "$src" ] && [ "$out" -nt "$0" ] && exit 0

jdk=${JAVA_HOME:-}
if [ -z "$jdk" ] || [ ! -f "$jdk/include/jni.h" ]; then
  javac_path=$(command -v javac || true)
  [ -n "$javac_path" ] || { echo "native.sh: no JAVA_HOME with include/jni.h and no javac on PATH" >&2; exit 1; }
  jdk=$(dirname "$(dirname "$(readlink -f "$javac_path")")")
fi
[ -f "$jdk/include/jni.h" ] || { echo "native.sh: $jdk/include/jni.h not found" >&2; exit 1; }

gcc -shared -fPIC -O2 -Wall -pthread -I"$jdk/include" -I"$jdk/include/linux" -o "$out" "$src"
echo "native.sh: built $out"

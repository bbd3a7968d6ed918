#!/bin/bash
# Unpacks the AARs that Maven resolved (target/aars.txt) onto the class path and
# runs Debian's aapt to make R (com.norvivel.eqpro.R and each AAR's R) and target/resources.ap_.
set -e
FRAMEWORK_RES="$1"
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar $T/classes $T/generated-sources/r
RES_ARGS=()
PKGS=()
for aar in $(tr ':' '\n' < $T/aars.txt); do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qq -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -d $T/classes -x 'META-INF/*'; done
    # this aapt (framework API 29) does not know android:lStar
    [ -f "$dir/res/values/values.xml" ] && sed -i 's/"android:lStar"/"android_lStar" format="float"/' "$dir/res/values/values.xml"
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES_ARGS[@]}" --auto-add-overlay --extra-packages "$EXTRA" \
  -I "$FRAMEWORK_RES" "${ASSETS[@]}" -F $T/resources.ap_

#!/usr/bin/env bash
# Unpacks each AAR in $1: its classes.jar into $2, its res and manifest into $3/NAME.
# lifecycle's and savedstate's values.xml declare ids as <id name="x"/>, which Debian's aapt rejects: they become
# <item type="id" name="x"/>.
set -euo pipefail
from=$1 classes=$2 aars=$3
rm -rf "$aars"
mkdir -p "$classes"
for aar in "$from"/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$aars/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$classes"; fi
  if [ -f "$dir/res/values/values.xml" ]; then
    sed -i -E 's|<id name="([^"]+)"\s*/>|<item type="id" name="\1"/>|g' "$dir/res/values/values.xml"
  fi
done

#!/usr/bin/env bash
# Starts the Eclipse 4.26 IDE workbench (Debian's Eclipse bundles, host/bundles.txt, plus the
# Maven Central ones the build copies to target/host) with the BeanFlow editor plug-in installed.
#
#   host/eclipse.sh start [WORKSPACE]   builds the plug-in if needed, starts the IDE on WORKSPACE
#                                       (default: ~/beanflow-workspace)
#   host/eclipse.sh test                builds the plug-in and its tests and runs them inside the
#                                       IDE; ends with "N passed, N failed", exits 1 on a failure
#
# A fresh configuration area is made on every start. Without DISPLAY, Xvfb is started.
set -eu
cd "$(dirname "$0")/.."
mode=${1:-start}
plugin=target/jp.obvodex.ide-1.0.0.jar
tests=target/jp.obvodex.ide-1.0.0-tests.jar

if [ "$mode" = test ] || [ ! -f "$plugin" ] || [ ! -d target/host ]; then
  mvn -B -q package
fi

if [ -z "${DISPLAY:-}" ]; then
  n=99
  while [ -e /tmp/.X11-unix/X$n ] || [ -e /tmp/.X$n-lock ]; do n=$((n + 1)); done
  Xvfb :$n -screen 0 1280x1024x24 -nolisten tcp >/dev/null 2>&1 &
  xvfb=$!
  trap 'kill $xvfb 2>/dev/null' EXIT
  export DISPLAY=:$n
  sleep 1
fi

run=$(mktemp -d)
jars=()
while read -r jar; do jars+=("/usr/share/java/$jar"); done < host/bundles.txt
jars+=("$PWD"/target/host/*.jar "$PWD/$plugin")
if [ "$mode" = test ]; then
  jars+=("$PWD/$tests")
  workspace=$run/workspace
  application=jp.obvodex.ide.tests
else
  workspace=${2:-$HOME/beanflow-workspace}
  application=org.eclipse.ui.ide.workbench
fi

bundles=""
for jar in "${jars[@]}"; do
  case $(basename "$jar") in
    equinox-common.jar|equinox-event.jar|org.apache.felix.scr-*.jar) level=@2:start ;;
    eclipse-core-runtime.jar) level=@start ;;
    *) level="" ;;
  esac
  bundles="$bundles,reference\\:file\\:$jar$level"
done
mkdir -p "$run/configuration"
cat > "$run/configuration/config.ini" <<INI
osgi.bundles=${bundles#,}
osgi.bundles.defaultStartLevel=4
eclipse.application=$application
INI

# The Equinox launcher exits the JVM once the application has ended.
launch() {
  java -Dosgi.framework=file:/usr/share/java/eclipse-osgi.jar -Dosgi.install.area="$run" \
    -jar /usr/share/java/equinox-launcher.jar -configuration "$run/configuration" \
    -consoleLog -data "$workspace"
}

if [ "$mode" = test ]; then
  launch 2>&1 | tee "$run/output.log"
  summary=$(grep -E '^[0-9]+ passed, [0-9]+ failed$' "$run/output.log" | tail -n 1)
  [ -n "$summary" ] || summary="0 passed, 1 failed"
  echo "$summary"
  case $summary in *" 0 failed") exit 0 ;; *) exit 1 ;; esac
else
  launch
fi

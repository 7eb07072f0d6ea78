#!/usr/bin/env bash
# 在后台启动推送服务器 prosody（127.0.0.1:5222，域 localhost），配置见同目录 prosody.cfg.lua。
# 端口已有应答时什么也不做；否则启动并等到端口应答。
# 工作目录（数据、pid、日志）：$PROSODY_WORK，默认 ${TMPDIR:-/tmp}/stub-prosody。
set -euo pipefail
HERE="$(cd "$(dirname "$0")" && pwd)"
export PROSODY_WORK="${PROSODY_WORK:-${TMPDIR:-/tmp}/stub-prosody}"

port_answers() {
    (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null
}

if port_answers; then
    exit 0
fi

mkdir -p "$PROSODY_WORK/data" "$PROSODY_WORK/certs"
prosody -D --config "$HERE/prosody.cfg.lua"

for _ in $(seq 100); do
    if port_answers; then
        exit 0
    fi
    sleep 0.2
done
echo "prosody 未能在 127.0.0.1:5222 上启动，日志见 $PROSODY_WORK/prosody.err" >&2
exit 1

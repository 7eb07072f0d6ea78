-- 推送服务器（Debian prosody）的配置：替代推送后台，只在本机 127.0.0.1:5222 上收发。
-- 由 start.sh 启动，它先设好环境变量 PROSODY_WORK（工作目录：数据、pid、日志都放在里面）。

run_as_root = true -- CI 以 root 运行

pidfile = ENV_PROSODY_WORK .. "/prosody.pid"
data_path = ENV_PROSODY_WORK .. "/data"
certificates = ENV_PROSODY_WORK .. "/certs" -- 空目录：不用证书
log = {
	info = ENV_PROSODY_WORK .. "/prosody.log";
	error = ENV_PROSODY_WORK .. "/prosody.err";
}

-- 只开客户端端口，只听本机
c2s_ports = { 5222 }
c2s_interfaces = { "127.0.0.1" }

-- 不用 TLS：明文 PLAIN 认证
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"

-- 司机账号和后端账号首次登录时带内注册（XEP-0077）
allow_registration = true

modules_enabled = {
	"roster";
	"saslauth";
	"disco";
	"register"; -- 带内注册
	"ping";
	"posix";
}
modules_disabled = {
	"s2s"; -- 不连别的服务器
	"offline"; -- 不存离线消息：后台替身每次从种子数据重来，旧推送不能送给之后登录的司机
}

VirtualHost "localhost"

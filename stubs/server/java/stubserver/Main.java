package stubserver;

/**
 * 启动命令用的入口：java stubserver.Main &lt;端口&gt; [数据文件]，日志写到标准输出。
 * 数据文件缺省为 stubs/server/data.json。推送服务器地址取系统属性 push.host / push.port（缺省 127.0.0.1:5222）。
 */
public class Main {

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.out.println("用法: java stubserver.Main <端口> [数据文件]");
            System.exit(2);
        }
        final StubServer server = StubServer.start(Integer.parseInt(args[0]),
                args.length > 1 ? args[1] : StubServer.DEFAULT_DATA);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                server.stop();
            }
        });
    }
}

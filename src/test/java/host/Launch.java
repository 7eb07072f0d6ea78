package host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * 启动命令（stubs/start）用的宿主：像手机桌面那样启动 App（Robolectric 按清单创建 MyApplication），
 * 按真实时间运行一段时间（系统属性 launch.seconds，默认 10 秒）让 App 等服务器应答，
 * 最后打印到达的 Activity 类名，并把它的窗口截图存到 target/screenshots/。
 * 普通测试不跑它（pom 里排除），用 mvn test -Dtest=Launch 运行。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        Device device = new Device();
        device.launch();
        // launch.seconds is whole seconds, turned into milliseconds; a value that is not a whole
        // number throws NumberFormatException and fails the run.
        device.run(Long.parseLong(System.getProperty("launch.seconds", "10")) * 1000);
        Activity top = device.top();
        System.out.println("Reached activity: " + (top == null ? "(none)" : top.getClass().getName()));
        // With no activity reached there is no screenshot, and the test still passes.
        if (top != null) {
            System.out.println("Screenshot: " + device.screenshot(top.getClass().getSimpleName()).getAbsolutePath());
        }
    }
}

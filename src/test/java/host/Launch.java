package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * 启动命令（stubs/start）用的宿主：像手机桌面那样启动 App。
 * Robolectric 按清单创建 MyApplication；这里打开 GPS，用 ACTION_MAIN + CATEGORY_LAUNCHER 找到启动页并启动，
 * 之后 App 启动的 Activity、Service 也照样启动；按真实时间运行主线程一段时间（系统属性 launch.seconds，默认 10 秒），
 * 让后台线程等服务器应答；最后打印到达的 Activity 类名，并把它的窗口截图存到 target/screenshots/。
 * 普通测试不跑它（pom 里排除），用 mvn test -Dtest=Launch 运行。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // 打开定位和 GPS
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // 桌面点图标：解析启动 Intent
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("清单里没有启动页");
        }
        ResolveInfo launcher = found.get(0);
        main.setComponent(new ComponentName(launcher.activityInfo.packageName, launcher.activityInfo.name));
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(main);

        long seconds = Long.parseLong(System.getProperty("launch.seconds", "10"));
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            followStarts(app);
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();

        Activity top = top();
        System.out.println("Reached activity: " + (top == null ? "(none)" : top.getClass().getName()));
        if (top != null) {
            File png = screenshot(top);
            System.out.println("Screenshot: " + png.getAbsolutePath());
        }
    }

    /** App 启动的 Activity / Service，像系统那样启动 */
    private void followStarts(Application app) throws Exception {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            start(next);
        }
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            startService(next);
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws Exception {
        ComponentName cn = resolve(intent, true);
        if (cn == null) {
            System.out.println("Not an activity of this app: " + intent);
            return;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
        // 前一个页面进入后台，已 finish 的销毁
        for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
            Activity a = c.get();
            if (a.isFinishing()) {
                c.pause().stop().destroy();
                activities.remove(c);
            } else if (c == last()) {
                c.pause().stop();
            }
        }
        System.out.println("Start activity: " + cls.getName());
        activities.add(Robolectric.buildActivity(cls, intent).setup());
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        ComponentName cn = resolve(intent, false);
        if (cn == null) {
            System.out.println("Not a service of this app: " + intent);
            return;
        }
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(cn.getClassName());
        System.out.println("Start service: " + cls.getName());
        Robolectric.buildService(cls, intent).create().startCommand(0, 1);
    }

    private ComponentName resolve(Intent intent, boolean activity) {
        if (intent.getComponent() != null) {
            return intent.getComponent();
        }
        Application app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> found = activity
                ? app.getPackageManager().queryIntentActivities(intent, 0)
                : app.getPackageManager().queryIntentServices(intent, 0);
        for (ResolveInfo ri : found) {
            if (activity && ri.activityInfo != null && app.getPackageName().equals(ri.activityInfo.packageName)) {
                return new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            }
            if (!activity && ri.serviceInfo != null && app.getPackageName().equals(ri.serviceInfo.packageName)) {
                return new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
            }
        }
        return null;
    }

    private ActivityController<? extends Activity> last() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** 最上面一个没有 finish 的页面 */
    private Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                if (activities.get(i) != last()) {
                    activities.get(i).start().resume();
                }
                return a;
            }
        }
        return null;
    }

    private File screenshot(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int w = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int h = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}

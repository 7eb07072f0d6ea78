/*
 * Plays the phone for Robolectric tests. The app's startActivity, startService and stopService
 * calls are picked up from Robolectric's shadows on each step, resolved against the manifest and
 * driven through their lifecycles. Pages are kept as a stack in activities and running services in
 * a map keyed by class. top() is the highest page that is neither finishing nor destroyed, and
 * view, click, type and text act on the latest showing dialog before that page. run and waitFor
 * advance the main looper in 50 ms slices with 20 ms real sleeps, so background threads get time
 * to post replies. resultTo, outside, starts and gallery hold result delivery, intents that leave
 * the app, start counts and the fake media library.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * 宿主里的“手机”：GPS 打开；像系统那样启动 App 要启动的 Activity 和 Service（按清单解析）、
 * 让前一个页面进入后台、销毁已 finish 的页面；主线程按真实时间运行，后台线程（xUtils、推送）得以应答。
 * 启动命令（Launch）和测试都通过它操作 App。
 */
public class Device {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * A LinkedHashMap keeps services in start order, which is the order reportServices lists them
     * in.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();

    public Device() {
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        // Both the location switch and the GPS provider are turned on, so the app sees GPS as
        // available.
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** 桌面点图标：ACTION_MAIN + CATEGORY_LAUNCHER */
    public Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        // The app cannot launch without a launcher page in its manifest, so an
        // IllegalStateException is thrown.
        if (found.isEmpty()) {
            throw new IllegalStateException("清单里没有启动页");
        }
        // If several pages match, the first is used.
        ResolveInfo launcher = found.get(0);
        main.setComponent(new ComponentName(launcher.activityInfo.packageName, launcher.activityInfo.name));
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(main);
        // The return value is top() after start, which is the launched page unless it finished
        // during its own setup.
        return top();
    }

    /** 主线程按真实时间运行 millis 毫秒 */
    public void run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // This is a do-while, so at least one step runs even for 0 ms.
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** 运行直到条件成立，最多 seconds 秒 */
    public void waitFor(String what, double seconds, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        // The condition is checked before each step, so a condition that is already true returns
        // without stepping. On timeout an AssertionError names what was awaited and the current
        // top page.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("等待超时: " + what + "（当前页面 " + name(top()) + "）");
            }
            step();
        }
    }

    /** 等到最上面的页面是 cls */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T waitForActivity(Class<T> cls, double seconds) throws Exception {
        waitFor(cls.getSimpleName(), seconds, () -> cls.isInstance(top()));
        // The result is top(), which the wait has just confirmed is an instance of cls.
        return (T) top();
    }

    private void step() throws Exception {
        // Each step runs main-looper tasks due within the next 50 ms of looper time, then sleeps
        // 20 ms of real time. Looper time can therefore run up to 2.5 times faster than the clock:
        // run(5500) covers at least 5.5 s of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        followStarts();
        Thread.sleep(20);
    }

    private void followStarts() throws Exception {
        Intent next;
        // 服务先于页面：系统在 startService 返回时就已把服务列为运行中
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            startService(next);
        }
        while ((next = shadowOf(app).getNextStoppedService()) != null) {
            ComponentName cn = resolve(next, false);
            // A stopped service is destroyed only if it is running here. A stop for an unknown or
            // foreign service is ignored.
            ServiceController<? extends Service> c = cn == null ? null : services.remove(Class.forName(cn.getClassName()));
            if (c != null) {
                c.destroy();
            }
        }
        // The running-service list is refreshed after starts and stops, before any page is
        // created.
        reportServices();
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // The requester is looked up before start(), because start() pushes a new page and
            // changes top().
            Activity requester = requester(next);
            int before = activities.size();
            start(next);
            // A result link is recorded only when a page was actually pushed. An intent sent
            // outside the app gets none.
            if (requester != null && activities.size() > before) {
                resultTo.put(last().get(), new Object[]{requester, next});
            }
        }
        // The loop iterates over a copy because finished pages are removed from the list inside
        // it.
        for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                // wasTop has to be computed before removal. Afterwards last() would be the page
                // below.
                boolean wasTop = c == last();
                c.pause().stop().destroy();
                activities.remove(c);
                // As on a device, the result is delivered only after the finished page is
                // destroyed.
                deliverResult(c.get());
                Activity below = top();
                // The page below is restarted and resumed only when the finished page was on top.
                // A finished page lower in the stack leaves the visible page alone.
                if (wasTop && below != null) {
                    controller(below).restart().resume();
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws Exception {
        ComponentName cn = resolve(intent, true);
        if (cn == null) {
            // An intent that does not resolve to this app is recorded in outside() instead of
            // being started.
            System.out.println("不是本 App 的页面: " + intent);
            outside.add(intent);
            return;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
        ActivityController<? extends Activity> below = last();
        // The page below is paused before the new page's setup and stopped after it, the same
        // order the system uses. A page that is already finishing is left out of both.
        if (below != null && !below.get().isFinishing()) {
            below.pause();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        activities.add(c);
        // setup() creates, starts and resumes the new page before the page below is stopped.
        c.setup();
        if (below != null && !below.get().isFinishing()) {
            below.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        ComponentName cn = resolve(intent, false);
        if (cn == null) {
            System.out.println("不是本 App 的服务: " + intent);
            return;
        }
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(cn.getClassName());
        // A service that is already running keeps its controller, so a repeated start only
        // delivers another start command without a new onCreate.
        ServiceController<? extends Service> c = services.get(cls);
        if (c == null) {
            c = Robolectric.buildService(cls, intent).create();
            services.put(cls, c);
        }
        // Every start is counted, repeats included, for startCount.
        starts.merge(cls, 1, Integer::sum);
        // Each start command passes flags 0 and start id 1.
        c.withIntent(intent).startCommand(0, 1);
    }

    private ComponentName resolve(Intent intent, boolean activity) {
        if (intent.getComponent() != null) {
            // An intent with an explicit component is returned as it is, without checking the
            // manifest.
            return intent.getComponent();
        }
        List<ResolveInfo> found = activity
                ? app.getPackageManager().queryIntentActivities(intent, 0)
                : app.getPackageManager().queryIntentServices(intent, 0);
        // The first match declared by this app's own package wins. Anything else gives null, which
        // callers treat as outside the app.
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

    /** 正在运行的服务，没有则为 null */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> c = services.get(cls);
        // The result is null when the service was never started here or has since been stopped.
        return c == null ? null : (T) c.get();
    }

    /** 停止所有服务、销毁所有页面 */
    public void shutdown() {
        // Services are destroyed first. Pages are then torn down from the top of the stack down,
        // and already destroyed pages are skipped.
        for (ServiceController<? extends Service> c : services.values()) {
            c.destroy();
        }
        services.clear();
        reportServices();
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = activities.get(i);
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        activities.clear();
    }

    private ActivityController<? extends Activity> last() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    private ActivityController<? extends Activity> controller(Activity a) {
        for (ActivityController<? extends Activity> c : activities) {
            if (c.get() == a) {
                return c;
            }
        }
        return null;
    }

    /** 最上面一个没有 finish 的页面 */
    public Activity top() {
        // Pages that are finishing but not yet destroyed are skipped, so top() moves on as soon as
        // finish() is called.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    /** 当前窗口（最新一个显示着的对话框，否则最上面的页面）里的视图 */
    @SuppressWarnings("unchecked")
    public <V extends View> V view(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is searched first. If it lacks the id, the top page is searched
        // instead.
        View v = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (v == null) {
            v = top().findViewById(id);
        }
        if (v == null) {
            // The AssertionError names the missing view by its resource entry name, along with the
            // current page.
            throw new AssertionError("找不到视图 " + app.getResources().getResourceEntryName(id) + "（页面 " + name(top()) + "）");
        }
        return (V) v;
    }

    public void click(int id) throws Exception {
        View v = view(id);
        // performClick returns false when the view has no click listener, and that is reported as
        // an AssertionError.
        if (!v.performClick()) {
            throw new AssertionError("视图不可点击: " + app.getResources().getResourceEntryName(id));
        }
        step();
    }

    public void type(int id, String text) {
        TextView v = view(id);
        // The text is set without a step, so listeners run but nothing queued on the looper is
        // processed.
        v.setText(text);
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** 用户立刻离开最上面的页面：马上销毁，不先处理主线程里已到的消息（例如网络应答） */
    public void leaveNow() throws Exception {
        // Unlike a normal finish, there is no step here and no result delivery, and the page below
        // is not resumed. Replies queued afterwards reach a page that is already destroyed.
        ActivityController<? extends Activity> c = last();
        c.get().finish();
        c.pause().stop().destroy();
        activities.remove(c);
    }

    /** 转屏：横竖屏互换，最上面的页面按新配置重建（保存并恢复状态） */
    public void rotate() throws Exception {
        boolean land = app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The opposite orientation qualifier is applied first, then only the last page is
        // recreated with the new configuration.
        RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
        last().configurationChange();
        step();
    }

    /** 按返回键 */
    public void back() throws Exception {
        Activity a = top();
        // A down then up of KEYCODE_BACK is dispatched to the top page, followed by a step so any
        // resulting finish is processed.
        a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        step();
    }

    /** 把最上面页面的窗口截图存到 target/screenshots/name.png */
    public File screenshot(String name) throws Exception {
        return save(top().getWindow().getDecorView(), name);
    }

    private static File save(View decor, String name) throws Exception {
        // A window that has not been laid out has zero size, so 480 × 800 is used instead.
        int w = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int h = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The directory is relative to the working directory the tests run in.
        File dir = new File("target/screenshots");
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    private static String name(Activity a) {
        return a == null ? "(无)" : a.getClass().getSimpleName();
    }

    // ---------- 结果回传、运行中的服务、别的 App、列表、拖动、相册 ----------

    /** 以 startActivityForResult 启动的页面 → {发起的页面, 启动它的 Intent} */
    private final Map<Activity, Object[]> resultTo = new HashMap<>();
    private final List<Intent> outside = new ArrayList<>();
    private final Map<Class<?>, Integer> starts = new HashMap<>();
    private Gallery gallery;

    /** 请求码 >= 0 时（startActivityForResult）发起的页面，即当时最上面的页面；否则 null */
    private Activity requester(Intent intent) {
        if (activities.isEmpty()) {
            return null;
        }
        ShadowActivity.IntentForResult r;
        // Recorded for-result starts are drained until one holds this very Intent object; entries
        // before it are discarded. A request code below 0 marks a plain start with no requester.
        while ((r = shadowOf(activities.get(0).get()).getNextStartedActivityForResult()) != null) {
            if (r.intent == intent) {
                return r.requestCode >= 0 ? top() : null;
            }
        }
        return null;
    }

    /** 像系统那样把 finish 的页面的结果交给发起它的页面（onActivityResult） */
    private void deliverResult(Activity finished) {
        Object[] to = resultTo.remove(finished);
        // No result is delivered if the requesting page has already been destroyed.
        if (to != null && !((Activity) to[0]).isDestroyed()) {
            shadowOf((Activity) to[0]).receiveResult((Intent) to[1], shadowOf(finished).getResultCode(),
                    shadowOf(finished).getResultIntent());
        }
    }

    /** ActivityManager.getRunningServices 列出正在运行的服务 */
    private void reportServices() {
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        for (Class<?> cls : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            // Each entry reports a started service in the app's own process, which is what the app
            // sees from getRunningServices.
            info.service = new ComponentName(app, cls.getName());
            info.started = true;
            info.process = app.getPackageName();
            list.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setServices(list);
    }

    /** App 启动（startService）过服务 cls 的次数 */
    public int startCount(Class<? extends Service> cls) {
        return starts.getOrDefault(cls, 0);
    }

    /** App 交给别的 App 的 Intent（安装器、拨号、相机……），按时间顺序 */
    public List<Intent> outside() {
        return outside;
    }

    /** 点列表（ListView/GridView）的第 position 项 */
    public void clickItem(int id, int position) throws Exception {
        AdapterView<?> list = view(id);
        // A fresh item view is built from the adapter, with no convertView, and clicked with the
        // adapter's own id for that position.
        View item = list.getAdapter().getView(position, null, list);
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
        step();
    }

    /** 手指按住视图中间慢慢竖直拖动 dy 像素后抬起（不算快速滑动） */
    public void drag(int id, float dy) throws Exception {
        View v = view(id);
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The moves are spread over 2 s, so the gesture is a slow drag rather than a fling.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y + dy, 0));
        step();
    }

    /** 拍一张照片放进手机相册（外部存储 DCIM 下约 300 KB 的 PNG，MediaStore 能查到），返回文件 */
    public File addPhoto(String name) throws Exception {
        return addPhoto(name, 300, 300);
    }

    /** 同上，照片 width x height 像素（左上角 300x300 是杂色，其余白色） */
    public File addPhoto(String name, int width, int height) throws Exception {
        if (gallery == null) {
            // The fake media library is created the first time a photo is added and registered
            // under MediaStore.AUTHORITY.
            gallery = Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY).get();
        }
        int[] pixels = new int[width * height];
        java.util.Arrays.fill(pixels, 0xFFFFFFFF);
        // The random generator is seeded with the name's hash, so the same name always gives the
        // same pixels.
        java.util.Random random = new java.util.Random(name.hashCode());
        for (int i = 0; i < 300 * 300; i++) {
            // Index i maps to row i / 300 and column i % 300, so i = 301 lands at pixels[width +
            // 1]. This needs width and height of at least 300.
            pixels[i / 300 * width + i % 300] = 0xFF000000 | random.nextInt(0xFFFFFF);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // 进程里第一次按文件解码图片要在主线程：Robolectric 的原生库第一次解码时才缓存 java.nio 等类，
        // 若几个 xUtils 线程（选图网格的缩略图）同时做这第一次，进程会中止或卡死
        BitmapFactory.decodeFile(png.getPath());
        // The new photo goes to the front of the list, so query lists the newest first.
        gallery.photos.add(0, png);
        return png;
    }

    /** 手机的媒体库（MediaStore）：只答图片查询，新拍的在前；按 "_size >= ?" 过滤 */
    public static class Gallery extends ContentProvider {
        final List<File> photos = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // When no projection is given, only the file path column is returned.
            String[] columns = projection != null ? projection : new String[]{MediaStore.Images.Media.DATA};
            MatrixCursor cursor = new MatrixCursor(columns);
            // The minimum is read from args[0] only when the selection mentions the size column.
            // With "_size >= ?" and {"100000"}, files under 100000 bytes are left out.
            long min = selection != null && selection.contains(MediaStore.Images.Media.SIZE) && args != null
                    ? Long.parseLong(args[0]) : 0;
            for (File f : photos) {
                if (f.length() < min) {
                    continue;
                }
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // Only the path and size columns get values. Any other requested column comes
                    // back null.
                    row[i] = MediaStore.Images.Media.DATA.equals(columns[i]) ? f.getAbsolutePath()
                            : MediaStore.Images.Media.SIZE.equals(columns[i]) ? (Object) f.length() : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // getType returns the same MIME type whatever the Uri.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider is read-only: insert returns null and delete and update report 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** 手指点视图内的 (x, y) 处 */
    public void tap(View v, float x, float y) throws Exception {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger lifts 50 ms after touching down, so the gesture is a short tap.
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        step();
    }

    /** 手指在视图中间竖直滑过 dy 像素（负数为向上滑），慢慢抬起 */
    public void swipe(View v, float dy) throws Exception {
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        // The gesture starts dy/2 above the centre so it is centred on the view. For dy = 200 it
        // runs from centre − 100 to centre + 100 in ten moves over 300 ms, and the finger lifts at
        // 600 ms.
        float y = v.getHeight() / 2f - dy / 2;
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 30, android.view.MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 600, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
        step();
    }

    /** 把最新一个显示着的对话框（不在页面窗口里）截图存到 target/screenshots/name.png */
    public File dialogScreenshot(String name) throws Exception {
        // A dialog has its own window, so its decor view is drawn. A dialog must already have been
        // created.
        return save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), name);
    }

    /** 视图树里第一个 cls 类型的视图，没有则为 null */
    public static <V> V find(View v, Class<V> cls) {
        // The search is depth-first in child order and includes the root itself.
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                V found = find(((android.view.ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

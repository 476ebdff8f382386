package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubs.backend.BackendServer;

/**
 * Android's part around the app, under Robolectric, for the start command and the tests: starts the
 * activities and services that the app starts, as Android would, hands each result back to the
 * activity that asked, and keeps the main looper going in real time. It types into no screen.
 */
public final class Host {
    static {
        // as on a device: a spinner reports its selection after layout, not from setSelection itself
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /** One activity of the task: who asked for it, with which intent and request code. */
    static final class Entry {
        ActivityController<? extends Activity> c;
        Activity caller;
        Intent request;
        int code;
        boolean stopped;
    }

    final Application app = RuntimeEnvironment.getApplication();
    final List<Entry> task = new ArrayList<>();
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    long clock = System.nanoTime();
    int startId;

    /** Starts the backend replacement on a free local port and points the base-URL setting at it. */
    public static BackendServer startBackend() throws IOException {
        BackendServer backend = new BackendServer(0, null);
        backend.start();
        System.setProperty("connecttef.baseUrl", "http://127.0.0.1:" + backend.getListeningPort());
        return backend;
    }

    /** The app as installed with its manifest permissions granted (Robolectric shows no permission dialog). */
    public Host() throws PackageManager.NameNotFoundException {
        String[] p = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (p != null) shadowOf(app).grantPermissions(p);
    }

    public void launch() {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
        settle();
    }

    public Activity top() {
        return task.isEmpty() ? null : task.get(task.size() - 1).c.get();
    }

    /** Runs the main looper in real time until done holds (true) or millis have passed (false). */
    public boolean run(long millis, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - clock));
            clock = now;
            settle();
        }
        return true;
    }

    /** Pauses, stops and destroys every activity and service, as when the process ends. */
    public void close() {
        while (!task.isEmpty()) drop(task.remove(task.size() - 1));
        services.values().forEach(ServiceController::destroy);
        services.clear();
    }

    void settle() {
        for (boolean busy = true; busy; ) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            List<IntentForResult> started = new ArrayList<>();
            for (IntentForResult r; (r = shadowOf(app).getNextStartedActivityForResult()) != null; ) started.add(0, r);
            shadowOf(app).clearNextStartedActivities();
            Activity caller = top();
            for (IntentForResult r : started) start(r.intent, caller, r.requestCode);
            for (int i = task.size() - 1; i >= 0; i--) {
                if (i < task.size() && task.get(i).c.get().isFinishing()) {
                    finish(task.get(i));
                    busy = true;
                }
            }
            for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; busy = true) {
                String name = s.getComponent().getClassName();
                ServiceController<? extends Service> sc = services.get(name);
                if (sc == null) services.put(name, sc = Robolectric.buildService(load(name, Service.class), s).create());
                sc.startCommand(0, ++startId);
            }
            for (Intent s; (s = shadowOf(app).getNextStoppedService()) != null; busy = true) {
                ServiceController<? extends Service> sc = services.remove(s.getComponent().getClassName());
                if (sc != null) sc.destroy();
            }
            busy |= !started.isEmpty();
        }
        showTop(top() == null ? null : top().getComponentName());
    }

    /** The task's top as the system reports it, from the moment an activity is started or has left. */
    void showTop(ComponentName name) {
        ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
        info.topActivity = name;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(name == null ? List.of() : List.of(info));
    }

    void start(Intent intent, Activity caller, int code) {
        ResolveInfo ri = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (ri == null) {
            System.out.println("host: no activity for " + intent);
            return;
        }
        String name = ri.activityInfo.name;
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < task.size(); i++) {
                if (task.get(i).c.get().getClass().getName().equals(name)) {
                    while (task.size() > i) drop(task.remove(task.size() - 1));
                }
            }
        }
        Entry below = task.isEmpty() ? null : task.get(task.size() - 1);
        if (below != null && !below.stopped) below.c.pause();
        Entry e = new Entry();
        e.caller = caller;
        e.request = intent;
        e.code = code;
        showTop(new ComponentName(app, name));
        e.c = Robolectric.buildActivity(load(name, Activity.class), new Intent(intent).setClassName(app, name)).setup();
        task.add(e);
        if (below != null && !below.stopped) {
            below.c.stop();
            below.stopped = true;
        }
    }

    /** A finishing activity leaves the task; the one below comes back and gets its result first. */
    void finish(Entry e) {
        boolean wasTop = top() == e.c.get();
        task.remove(e);
        showTop(task.isEmpty() ? null : top().getComponentName());
        Entry below = wasTop && !task.isEmpty() ? task.get(task.size() - 1) : null;
        if (!e.stopped) e.c.pause();
        if (below != null) below.c.restart();
        if (e.code >= 0 && task.stream().anyMatch(x -> x.c.get() == e.caller)) {
            shadowOf(e.caller).receiveResult(e.request, shadowOf(e.c.get()).getResultCode(), shadowOf(e.c.get()).getResultIntent());
        }
        if (below != null) {
            below.c.resume().visible();
            below.stopped = false;
        }
        if (!e.stopped) e.c.stop();
        e.c.destroy();
    }

    static void drop(Entry e) {
        if (!e.stopped) e.c.pause().stop();
        e.c.destroy();
    }

    static <T> Class<? extends T> load(String name, Class<T> type) {
        try {
            return Class.forName(name).asSubclass(type);
        } catch (ClassNotFoundException x) {
            throw new IllegalStateException(x);
        }
    }
}

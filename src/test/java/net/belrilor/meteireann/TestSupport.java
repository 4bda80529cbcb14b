package net.belrilor.meteireann;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.belrilor.meteireann.utils.DataSingleton;
import standin.api.ApiServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** The stand-in API server on the port strings.xml names, and waiting for its replies. */
public final class TestSupport {
    /** The stand-in this JVM started, so a test can serve other data for a while and put it back. */
    public static ApiServer server;

    /**
     * Starts the stand-in once per JVM. The port is fixed by strings.xml: while another JVM on this
     * machine holds it, this one waits for it.
     */
    public static void startServer() throws Exception {
        while (System.getProperty("standin.started") == null) {
            try {
                server = ApiServer.start(18080);
                System.setProperty("standin.started", "true");
            } catch (BindException portTaken) {
                Thread.sleep(1000);
            }
        }
    }

    /** Forgets the app's in-memory state (DataSingleton), as a new process would. */
    public static void resetData() throws ReflectiveOperationException {
        Field instance = DataSingleton.class.getDeclaredField("dataSingleton");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Serves the stand-in's data with one file's content replaced, until the returned handle is closed. */
    public static AutoCloseable serveWith(String file, String content) throws JSONException {
        String name = file.replace(".json", "");
        Object kept = server.data.put(name, content.trim().startsWith("[") ? new JSONArray(content) : new JSONObject(content));
        return () -> server.data.put(name, kept);
    }

    /** Runs the main looper, while replies arrive from the stand-in, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The activities that from now on reach Activity.onResume, which reports them to the application. */
    public static List<Activity> frameworkResumes() {
        List<Activity> resumed = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                TestSupport.class.getClassLoader(), new Class<?>[]{Application.ActivityLifecycleCallbacks.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onActivityResumed")) resumed.add((Activity) args[0]);
                    return null;
                }));
        return resumed;
    }

    /** Whether the bitmap holds a pixel of exactly this colour, such as a marker's text drawn into it. */
    public static boolean hasPixel(Bitmap bitmap, int colour) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == colour) return true;
            }
        }
        return false;
    }
}

package net.belrilor.meteireann;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.BindException;
import java.util.function.BooleanSupplier;

import standin.api.ApiServer;

/** The stand-in API server on the port strings.xml names, and waiting for its replies. */
public final class TestSupport {
    /** The running stand-in, once this class started it: tests may change its data (e.g. obj("messages")). */
    public static ApiServer server;

    /** Starts the stand-in once per JVM: a second start finds the port taken and keeps the first. */
    public static void startServer() throws IOException {
        try {
            if (server == null) server = ApiServer.start(18080);
        } catch (BindException alreadyRunning) {
            // started by an earlier test class
        }
    }

    /** Drops the DataSingleton, so the next use starts from its initial values. */
    public static void resetData() throws ReflectiveOperationException {
        java.lang.reflect.Field f = net.belrilor.meteireann.utils.DataSingleton.class.getDeclaredField("dataSingleton");
        f.setAccessible(true);
        f.set(null, null);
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
}

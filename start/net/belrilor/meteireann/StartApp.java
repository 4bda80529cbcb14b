package net.belrilor.meteireann;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import standin.api.ApiServer;

/**
 * Runs the app in Robolectric, its host: starts the stand-in API server, launches the launcher
 * activity (or the activity named as the argument, as `am start` would) on a device whose location
 * is in Dublin, follows the activities the app starts while their replies arrive, then writes a PNG
 * of the resumed screen to target/screen.png and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp-xhdpi")
public class StartApp {

    public static void main(String[] args) throws Exception {
        ApiServer server = ApiServer.start(18080);
        // JUnitCore creates the test instance itself, so arguments can't reach it directly. The
        // property carries the choice, and an empty string means the launcher activity.
        System.setProperty("start.activity", args.length > 0 ? args[0] : "");
        Result result = new JUnitCore().run(StartApp.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        server.stop();
        // The exit status is 0 only when the test passed, so a calling script can tell the two
        // apart.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As on a device, the providers the manifest declares start with the app (the libraries' own start-up).
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // A provider class that can't be loaded throws ClassNotFoundException here and fails
            // the test before any activity starts.
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        // The grants come before any launch, so the app's location calls made during onCreate or
        // onResume already have the permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(53.35);
        here.setLongitude(-6.26);
        // The fix is stamped with the current time. The fused-location stub picks the newest fix
        // across providers, so this Dublin fix wins over any older one.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        String name = System.getProperty("start.activity");
        // A name without a dot is taken as relative to the app package, so "MainActivity" becomes
        // net.belrilor.meteireann.MainActivity. A name with a dot is used as the full class name.
        Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(app, Class.forName(name.contains(".") ? name : "net.belrilor.meteireann." + name));
        Activity activity = launch(intent);
        // Each pass sleeps 100 ms of real time so server replies can arrive, then advances the
        // main looper by 100 ms. quiet counts milliseconds since the last in-app start. The loop
        // ends after 4000 ms with no new start, or after 60 s of wall time. For example, an
        // activity started at 1.5 s resets quiet, so the loop runs until about 5.5 s.
        for (long quiet = 0, start = System.currentTimeMillis(); quiet < 4000 && System.currentTimeMillis() - start < 60000; quiet += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            // Only explicit intents for this package are launched. Implicit intents and intents
            // for other apps are printed and dropped.
            if (next != null && next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                // The earlier activity stays as it was. Only the latest one is drawn and read
                // below.
                activity = launch(next);
                quiet = 0;
            } else if (next != null) {
                System.out.println("Sent: " + next);
            }
        }

        View root = activity.getWindow().getDecorView();
        // With the class qualifiers, the screen is 360 by 1400 dp at xhdpi's factor of 2, which is
        // 720 by 2800 pixels. The bitmap takes the decor view's laid-out size. NATIVE graphics
        // mode is what makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist relative to the working directory, or the
        // FileOutputStream constructor throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Showing " + activity.getClass().getSimpleName() + " (target/screen.png):");
        printTexts(root);
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        System.out.println("Starting " + intent.getComponent().getShortClassName());
        // setup() takes the activity through create, start, resume and visible. The intent must
        // name a component, or getComponent() above is null.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) return;
        // Empty texts are skipped and newlines become spaces, so each text prints on one line.
        // Texts come depth-first, in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}

/*
 * Example: what a host app does with the SDK, run under Robolectric as the host. It gives its
 * LANLAVO_* meta-data, starts the SDK against the server stand-in, registers the receivers, plugs
 * in the printer stand-in on USB, connects and prints, and tells what came back. Run it with
 *   mvn -B test -Dtest=HostAppExample -Dsurefire.failIfNoSpecifiedTests=false
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;

import com.lanlavo.sdk.client.LanlavoApi;
import com.lanlavo.sdk.client.PrintApi;
import com.lanlavo.sdk.printer.callback.OnDevPrintStatusListener;
import com.lanlavo.sdk.server.api.ApiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.Printer;
import stubs.SdkServer;

/**
 * The Robolectric runner supplies the Application, the PackageManager shadow and the main looper
 * that the steps below use.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {
    /**
     * Every callback string, in the order heard; the print report below skips entry 0, which it
     * takes to be the init listener's.
     */
    private final List<String> heard = new ArrayList<>();

    /** Lets the app's main thread run for the given time. */
    private static void runFor(long millis) throws InterruptedException {
        // Each round moves the main looper on 10 ms, then sleeps 10 ms of real time so background
        // threads can post results for the next round to run; 1000 gives 100 rounds, and any value
        // from 1 to 10 gives one.
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkServer server = new SdkServer(0);
        // Set before LanlavoApi.init, so the property already holds the server's URL when init
        // runs.
        System.setProperty(ApiManager.SERVER_PROPERTY, server.url());

        // The app's manifest meta-data.
        Bundle meta = new Bundle();
        meta.putString("LANLAVO_AppId", "example-app");
        meta.putString("LANLAVO_AppKey", "example-key");
        meta.putString("LANLAVO_AppSecret", "example-secret");
        // Puts the three LANLAVO_* values into the package's meta-data as a manifest would; this
        // has to happen before init.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;

        // Each status the init listener hears is kept as "init " followed by the status.
        LanlavoApi.init(app, app.getPackageName(), status -> heard.add("init " + status));
        runFor(1000);
        System.out.println("LanlavoApi.init(" + app.getPackageName() + "): listener heard " + heard
                + ", PrintApi.isActivated() = " + PrintApi.isActivated());

        // Both receivers are registered before the printer is plugged in, and both are
        // unregistered at the end.
        PrintApi.registerUsb(app);
        PrintApi.registerBT(app);
        Printer printer = new Printer();
        printer.plugUsb(app, "Lanlavo", "P1", true);
        PrintApi.connUSB(app);
        runFor(1000);
        System.out.println("PrintApi.connUSB: PrintApi.isConnect() = " + PrintApi.isConnect()
                + ", frames the printer received: " + printer.frames.size());

        // An 8 by 8 bitmap of opaque black, so every pixel counts as dark by HprtUtil's rule:
        // alpha 255 and luminance 0.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        PrintApi.sendImg(app, bitmap, new OnDevPrintStatusListener() {
            @Override
            public void onDevDataSendFinish() {
                heard.add("sent");
            }

            @Override
            public void onDevDataSendFailed(int errorCode, String message) {
                heard.add("failed " + errorCode);
            }
        }, 1);
        runFor(1000);
        System.out.println("PrintApi.sendImg: jobs the printer printed: " + printer.jobs.size()
                + ", print listener heard " + heard.subList(1, heard.size()));

        List<String> calls = new ArrayList<>();
        // Collects the "api" field of each request the server logged, in order, to show which
        // calls reached it.
        for (Map<String, String> request : server.requests) {
            calls.add(request.get("api"));
        }
        System.out.println("The server was called with " + calls
                + ": the licence check refused, so the gated calls did nothing.");
        // Receivers are unregistered and the server stopped only after everything has been
        // printed.
        PrintApi.unregisterUsb(app);
        PrintApi.unregisterBT(app);
        server.stop();
    }
}

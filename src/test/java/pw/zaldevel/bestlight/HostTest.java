/*
 * Base for the Robolectric tests: each test begins on a device that reports a camera flash and has
 * the camera permission granted. Intents passed to startService only queue in the shadow
 * application, so runService must follow each action that starts the service before its state is
 * checked. The controllers are kept in fields so the other helpers reach the current service and
 * activity.
 */
package pw.zaldevel.bestlight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Plays Android's part, which Robolectric leaves to the test: it runs MyServiceFlash for each started intent. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    ServiceController<MyServiceFlash> service;
    ActivityController<StartActivity> screen;

    @Before
    public void deviceWithFlash() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Hands the next started intent to the service (created on the first one) and delivers what it sends. */
    Intent runService() {
        // Each call consumes one queued intent, oldest first.
        Intent intent = shadowOf(app).getNextStartedService();
        // Only the first call builds the service, so fields such as iTimer and isFlashOn carry
        // over between commands within one test.
        if (service == null) {
            service = Robolectric.buildService(MyServiceFlash.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, 1);
        // Zero seconds runs main-looper work that is already due without moving the clock.
        idleFor(0);
        return intent;
    }

    void idleFor(int seconds) {
        // Moves the paused main-looper clock forward and runs every task that falls due, so
        // countdown ticks happen only when a test calls this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    boolean serviceStopped() {
        // Consumes one stopped-service record, so a second check needs a new stop.
        Intent stopped = shadowOf(app).getNextStoppedService();
        return stopped != null && stopped.getComponent().getClassName().equals(MyServiceFlash.class.getName());
    }

    Intent mode(int mode) {
        // Every command carries TimerValue 60, which the timer tests count down from.
        app.startService(new Intent(app, MyServiceFlash.class).putExtra("Mode", mode).putExtra("TimerValue", 60));
        return runService();
    }

    StartActivity launch(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist on
        // return.
        screen = Robolectric.buildActivity(StartActivity.class, intent).setup();
        return screen.get();
    }

    View view(int id) {
        return screen.get().findViewById(id);
    }

    void assertShows(boolean on) {
        // On and off are told apart by the title background, by which of TextView21 and TextView11
        // is enabled, and by the label of TextView42.
        Drawable fon = view(R.id.iTitul).getBackground();
        assertEquals(on, fon != null && shadowOf(fon).getCreatedFromResId() == R.drawable.gradient_fon);
        assertEquals(on, view(R.id.TextView21).isEnabled());
        assertEquals(!on, view(R.id.TextView11).isEnabled());
        assertEquals(app.getString(on ? R.string.list_item42 : R.string.list_item22),
                ((TextView) view(R.id.TextView42)).getText().toString());
    }
}

/*
 * Tests StartActivity together with the service it starts. A launch normally turns the torch on,
 * and the SHOW_MAIN_WINDOW preference decides whether the window stays open. Each of the on, off,
 * timer, battery, settings, close and exit controls must produce a given service command, toast or
 * finish. A click that starts the service only queues an intent, so runService follows it before
 * the service or the screen is checked.
 */
package pw.zaldevel.bestlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

public class StartActivityTest extends HostTest {

    @Test
    public void launchTurnsTorchOn() {
        // The launcher intent must start the service with Mode 1.
        StartActivity activity = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(1, runService().getIntExtra("Mode", 0));
        assertTrue(service.get().isFlashOn);
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(101));
        assertShows(true);
        assertFalse(activity.isFinishing());
        for (int id : new int[] {R.id.iItem1, R.id.iItem2, R.id.iItem3, R.id.iItem4, R.id.TextView12,
                R.id.TextView22, R.id.TextView31, R.id.TextView32, R.id.textViewTimer, R.id.switch1}) {
            assertNotNull(view(id));
        }
    }

    @Test
    public void quickLaunchClosesWindowAndTorchStaysOn() {
        // commit() writes synchronously, so the preference is in place before launch reads it.
        prefs.edit().putBoolean("SHOW_MAIN_WINDOW", false).commit();
        assertTrue(launch(new Intent()).isFinishing());
        // Destroying the finished window must leave the service running with the torch on.
        screen.destroy();
        assertEquals(1, runService().getIntExtra("Mode", 0));
        assertTrue(service.get().isFlashOn);
        assertFalse(serviceStopped());
    }

    @Test
    public void notificationOpensWindowWithoutSwitchingOn() {
        prefs.edit().putBoolean("SHOW_MAIN_WINDOW", false).commit();
        // A start with no Mode gives the service its notification while the torch stays off.
        app.startService(new Intent(app, MyServiceFlash.class));
        runService();
        // The notification's content intent is used as the launch intent, as tapping the
        // notification would.
        Intent open = shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(101)
                .contentIntent).getSavedIntent();
        assertFalse(launch(open).isFinishing());
        // Opening from the notification keeps the window open despite SHOW_MAIN_WINDOW and sends a
        // command without Mode, so the torch stays off.
        assertFalse(runService().hasExtra("Mode"));
        assertFalse(service.get().isFlashOn);
        assertShows(false);
    }

    @Test
    public void onAndOffFollowTheService() {
        launch(new Intent());
        runService();
        // TextView21 turns the torch off and TextView11 turns it on, each through a service
        // command whose result the screen then shows.
        view(R.id.TextView21).performClick();
        assertEquals(2, runService().getIntExtra("Mode", 0));
        assertShows(false);
        view(R.id.TextView11).performClick();
        assertEquals(1, runService().getIntExtra("Mode", 0));
        assertShows(true);
    }

    @Test
    public void batteryLevelToast() {
        launch(new Intent());
        view(R.id.TextView12).performClick();
        // With no battery broadcast the level reads 0.0%; after the sticky broadcast with level 87
        // it reads 87.0%.
        assertEquals(app.getString(R.string.battery_level) + "0.0%", ShadowToast.getTextOfLatestToast());
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 87));
        view(R.id.TextView12).performClick();
        assertEquals(app.getString(R.string.battery_level) + "87.0%", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timerHelpToast() {
        launch(new Intent());
        view(R.id.TextView32).performClick();
        assertEquals(app.getString(R.string.help_timer), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsOpen() {
        launch(new Intent());
        view(R.id.TextView22).performClick();
        // The intent that TextView22 started is built into a SettingsActivity to show that it
        // opens a screen with content.
        Intent next = shadowOf(screen.get()).getNextStartedActivity();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        assertNotNull(shadowOf(settings).getContentView());
    }

    @Test
    public void switchStoresShowMainWindowForNextLaunch() {
        launch(new Intent());
        Switch showMainWindow = (Switch) view(R.id.switch1);
        assertTrue(showMainWindow.isChecked());
        // Unchecking switch1 saves SHOW_MAIN_WINDOW as false, so the next launch finishes at once.
        showMainWindow.performClick();
        assertFalse(prefs.getBoolean("SHOW_MAIN_WINDOW", true));
        assertTrue(launch(new Intent()).isFinishing());
    }

    @Test
    public void closeKeepsServiceOnlyWhileTorchIsOn() {
        launch(new Intent());
        runService();
        // iItem4 closes the window, and while the torch is on the service outlives the activity's
        // destroy.
        view(R.id.iItem4).performClick();
        assertTrue(screen.get().isFinishing());
        screen.destroy();
        assertFalse(serviceStopped());

        launch(new Intent());
        runService();
        // With the torch switched off first, closing the window also stops the service.
        view(R.id.TextView21).performClick();
        runService();
        view(R.id.iItem4).performClick();
        screen.destroy();
        assertTrue(serviceStopped());
    }

    @Test
    public void exitAndBackStopTheService() {
        launch(new Intent());
        // TextView42 and the back key both finish the window and stop the service.
        view(R.id.TextView42).performClick();
        assertTrue(screen.get().isFinishing());
        assertTrue(serviceStopped());

        launch(new Intent());
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
        assertTrue(serviceStopped());
    }

    @Test
    public void freeVersionIgnoresStoredTimerStep() {
        // A stored TIMER_STEP of 30 is ignored, and the timer command still carries 60.
        prefs.edit().putInt("TIMER_STEP", 30).commit();
        launch(new Intent());
        runService();
        view(R.id.TextView31).performClick();
        assertEquals(60, runService().getIntExtra("TimerValue", 0));
    }

    @Test
    public void cameraPermissionRequestedWhenMissing() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // Without the permission, the launch asks for CAMERA with request code 100 and starts no
        // service.
        PermissionsRequest request = shadowOf(launch(new Intent())).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Delivering the grant through this callback is what switches the torch on.
        screen.get().onRequestPermissionsResult(100, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(1, runService().getIntExtra("Mode", 0));
        assertShows(true);
        // Once the permission is granted, a new launch asks for nothing.
        assertNull(shadowOf(launch(new Intent())).getLastRequestedPermission());
    }
}

/*
 * Tests MyServiceFlash mostly without the activity: mode() sends a numbered Mode command, and the
 * assertions read the service's fields, its camera's shadow, toasts, the notification and the
 * registered receivers. Modes 1 and 2 switch the torch on and off, 3 adds to the timer while the
 * torch is on, and 4 comes from the screen receiver.
 */
package pw.zaldevel.bestlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MyServiceFlashTest extends HostTest {

    @Test
    public void timerCountsDownThenTurnsTorchOff() {
        launch(new Intent());
        runService();
        TextView timer = (TextView) view(R.id.textViewTimer);
        // TextView31 starts 60 seconds, and the first delivery already shows 59.
        view(R.id.TextView31).performClick();
        runService();
        assertEquals("59", timer.getText().toString());
        idleFor(1);
        assertEquals("58", timer.getText().toString());
        // A second press adds 60 to the 58 remaining, which is shown as 117.
        view(R.id.TextView31).performClick();
        runService();
        assertEquals("117", timer.getText().toString());
        // 118 seconds covers the whole 117, after which the torch is off and the screen shows the
        // off state.
        idleFor(118);
        assertFalse(service.get().isFlashOn);
        assertShows(false);
    }

    @Test
    public void timerRunsOnlyWhileTorchIsOn() {
        // With the torch off, mode 3 leaves iTimer at 0 even after two seconds.
        mode(3);
        idleFor(2);
        assertEquals(0, service.get().iTimer);
        mode(1);
        mode(3);
        assertEquals(59, service.get().iTimer);
        // Switching off with 59 left ends with iTimer at 0.
        mode(2);
        idleFor(2);
        assertEquals(0, service.get().iTimer);
    }

    @Test
    public void twoQuickScreenEventsTurnTorchOffAndStop() {
        mode(1);
        MyReceiver receiver = service.get().iReceiver;
        // Moving time1 back by 3000 makes the screen-off broadcast start nothing, so only the
        // screen-on that follows starts a Mode 4 command.
        receiver.time1 -= 3000;
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleFor(0);
        assertNull(shadowOf(app).getNextStartedService());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idleFor(0);
        assertEquals(4, runService().getIntExtra("Mode", 0));
        assertFalse(service.get().isFlashOn);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void withoutFlashOnlyTheStateFollows() {
        // Overrides the flash feature set in deviceWithFlash, which runs before each test.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        mode(1);
        assertEquals(app.getString(R.string.no_cam), ShadowToast.getTextOfLatestToast());
        // No camera is opened, yet isFlashOn still follows modes 1 and 2.
        assertNull(ReflectionHelpers.getField(service.get(), "camera"));
        assertTrue(service.get().isFlashOn);
        mode(2);
        assertFalse(service.get().isFlashOn);
    }

    @Test
    public void flashFollowsOnAndOff() {
        mode(1);
        Camera camera = ReflectionHelpers.getField(service.get(), "camera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        mode(2);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }

    @Test
    public void stickyRestartWithoutIntentSendsStatus() {
        mode(0);
        // A null intent, as on a sticky restart, must leave the torch off.
        service.get().onStartCommand(null, 0, 2);
        assertFalse(service.get().isFlashOn);
    }

    @Test
    public void destroyCleansUp() {
        mode(1);
        mode(3);
        Camera camera = ReflectionHelpers.getField(service.get(), "camera");
        service.destroy();
        // Two seconds after destroy, iTimer is still 59, so the countdown no longer runs.
        idleFor(2);
        assertEquals(59, service.get().iTimer);
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(101));
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
        assertTrue(shadowOf(camera).isReleased());
    }
}

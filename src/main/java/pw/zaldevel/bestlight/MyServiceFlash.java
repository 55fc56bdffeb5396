/*
 * Keeps the camera open for the torch and carries out the numbered modes sent through
 * startService: 1 turns the torch on, 2 turns it off, 3 adds seconds to an auto-off countdown, and
 * 4 turns it off and stops the service. onCreate checks for a flash, opens the camera, registers
 * MyReceiver for screen events and posts notification 101; onDestroy undoes each of these. After
 * every command, on each timer tick and when the timer finishes, the one shared "TimerIntent" is
 * broadcast locally with the flash state and seconds left, and StartActivity sets its buttons from
 * it. isFlashOn, iTimer and lTimer are shared by the command handler and the timer callbacks.
 */
package pw.zaldevel.bestlight;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MyServiceFlash extends Service {

    final String LOG_TAG = "Service States";

    private Camera camera;
    private Camera.Parameters parameters;
    /**
     * lCamera means the device reports a flash, and lGetCamera means the camera was opened in
     * onCreate; the camera is only touched when both are true.
     */
    boolean lCamera;
    boolean lGetCamera=false;
    /**
     * Requested torch state: turnOnFlash and turnOffFlash set it even when no camera is open, so
     * the broadcasts still follow the commands.
     */
    public boolean isFlashOn = false;

    private NotificationManager notificationManager;
    MyReceiver iReceiver;
    private CountDownTimer myTimer;
    /**
     * Seconds left on the auto-off countdown; goTimer adds to it and each tick takes one away.
     */
    public int iTimer=0;
    boolean lTimer = false;
    /**
     * One intent is reused for every broadcast, so extras put earlier stay in later ones; for
     * example, TimerI from the last tick also goes out with a command reply.
     */
    private Intent intentT;

    public MyServiceFlash() {
    }

    @Override
    public void onCreate() {
        lCamera = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if (lCamera) {
            lGetCamera = getCamera();
        } else {
            Toast.makeText(getApplicationContext(),getString(R.string.no_cam),Toast.LENGTH_LONG).show();
        }

        intentT = new Intent("TimerIntent");

        iReceiver = new MyReceiver();
        IntentFilter filterS = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filterS.addAction(Intent.ACTION_SCREEN_OFF);

        // Registered for the life of the service and unregistered in onDestroy.
        registerReceiver(iReceiver, filterS);
        setNotify();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing extra, or the null intent of a sticky restart, gives 0, which changes nothing but
        // still sends the status broadcast, so StartActivity can refresh its buttons.
        int getMode = intent == null ? 0 : intent.getIntExtra("Mode", 0);
        switch (getMode) {
            case 1: turnOnFlash();
                break;
            case 2: turnOffFlash();
                break;
            // A missing TimerValue counts as 60 seconds. The intent cannot be null here, because a
            // null intent gives mode 0.
            case 3: int iTimerArg=intent.getIntExtra("TimerValue",60);
                goTimer(iTimerArg);
                break;
            case 4: turnOffFlash();
                stopSelf();
                break;
            default:
        }
        // -1 marks a reply to a command; the timer broadcasts put 0.
        intentT.putExtra("TimerMessage",-1);
        intentT.putExtra("FlashStatus",isFlashOn);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentT);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns true only when it opens the camera on this call. A camera that is already open gives
     * false, and a RuntimeException from Camera.open also gives false, which leaves the torch
     * commands changing only isFlashOn.
     */
    private boolean getCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
                parameters = camera.getParameters();
                return true;
            } catch (RuntimeException e){
                return false;
            }
        }
        return false;
    }

// Turn on Flash
    private void turnOnFlash() {
        if (lCamera && lGetCamera) {
            if (!isFlashOn) {
                if (camera != null && parameters != null) {
                    // Re-reads the camera's current parameters before changing only the flash
                    // mode.
                    parameters = camera.getParameters();
                    parameters.getFlashMode();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    try {
                        // Blocks the calling thread, which for onStartCommand is the main thread,
                        // for 300 ms before the torch mode is applied.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    camera.setParameters(parameters);
                }
            }
        }
        isFlashOn = true;
    }

// Turn off Flash
    private void turnOffFlash() {
        if (lCamera && lGetCamera) {
            if (isFlashOn) {
                if (camera != null && parameters != null) {
                    parameters = camera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                }
            }
        }
        isFlashOn = false;
        // Clears any countdown: a running timer is cancelled, and because isFlashOn is now false,
        // goTimer returns before it starts a new one.
        goTimer(0);
    }

    /**
     * Adds i seconds to what is left and restarts the countdown, but only while the torch is on.
     * Example: after 15 ticks of a 60 s timer, iTimer is 45; a press with step 60 makes it 105 and
     * starts a new 105 s timer.
     */
    private void goTimer(int i){
        // таймер
        if (i==0 && lTimer){
            iTimer = 0;
            // Resets the count in the shared intent; the next broadcast carries TimerI 0.
            intentT.putExtra("TimerMessage", 0).putExtra("TimerI", iTimer);

            // lTimer is true only after a timer has been created, so myTimer is not null here.
            myTimer.cancel();
        }
        if (!isFlashOn){
            return;
        }
        if (myTimer != null){
            myTimer.cancel();
        }
        iTimer=iTimer+i;
        lTimer = true;
        // The seconds become milliseconds with a 1 s tick. onTick counts iTimer down by itself and
        // does not use millisUntilFinished.
        myTimer = new CountDownTimer(iTimer*1000,1000){
            public void onTick(long millisUntilFinished) {
                iTimer--;
                intentT.putExtra("TimerMessage", 0).putExtra("TimerI", iTimer);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentT);
            }
            public void onFinish() {
                // Cleared first so that the goTimer(0) inside turnOffFlash does not cancel the
                // timer that is now finishing.
                lTimer = false;
                turnOffFlash();
                // The last broadcast forces FlashStatus to false, and TimerI keeps the value from
                // the final tick.
                intentT.putExtra("TimerMessage",0)
                        .putExtra("FlashStatus",false);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentT);
            }
        };
        myTimer.start();
    }

// Notification BestLight
    private void setNotify(){
        Context context = getApplicationContext();
        Intent notificationIntent = new Intent(context, StartActivity.class);
        // L_START false tells StartActivity it was reopened from the notification, so it only asks
        // for the status and does not turn the torch on.
        notificationIntent.putExtra("L_START",false);
        // Brings an existing StartActivity to the top instead of stacking a new copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                0, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.ic_stat_image_wb_sunny)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setContentTitle(getString(R.string.notifytitle))
                .setContentText(getString(R.string.notifytext));
        Notification notification = builder.getNotification();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same id 101 is cancelled in onDestroy.
        notificationManager.notify(101, notification);
    }

    @Override
    public void onDestroy() {
        notificationManager.cancel(101);
        unregisterReceiver(iReceiver);

        if (myTimer!=null){
            myTimer.cancel();
        }

// Turn off Flash
        if (lCamera && lGetCamera) {
            // Switches the torch off and then releases the camera so it can be opened again.
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
        super.onDestroy();
    }

}

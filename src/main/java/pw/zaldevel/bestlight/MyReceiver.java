/*
 * Watches the screen on and off broadcasts that MyServiceFlash registers it for. When two such
 * events arrive less than 2500 ms apart, it sends the service mode 4, which turns the torch off
 * and stops the service.
 */
package pw.zaldevel.bestlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver extends BroadcastReceiver {
    int iReturn;
    long maxInterval = 2500;
    long time1 = System.currentTimeMillis();

    @Override
    public void onReceive(Context context, Intent intent) {
        long time2 = System.currentTimeMillis();
        // The gap is measured from the previous event, or from when the receiver object was built.
        // Example: screen off at 0 ms and on at 1800 ms gives 1800 < 2500, so the service stops.
        long tInterval = time2 - time1;
        time1 = time2;

        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            iReturn = 0;
        } else {
            iReturn = 1;
        }

        // two screen on/off events in quick succession stop the service
        if (tInterval < maxInterval) {
            iReturn = 4;
            Intent mIntent = new Intent(context, MyServiceFlash.class);
            mIntent.putExtra("Mode", iReturn);
            context.startService(mIntent);
        }
    }

}

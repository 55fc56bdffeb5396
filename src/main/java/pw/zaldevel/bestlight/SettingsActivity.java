/*
 * Shows the settings layout and reads two values from the default shared preferences:
 * SHOW_MAIN_WINDOW, default true, and TIMER_STEP, default 60 seconds. StartActivity uses the same
 * keys.
 */
package pw.zaldevel.bestlight;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class SettingsActivity extends Activity{
    private SharedPreferences mSetting;
    private boolean noPro = true;
    private boolean lShowMainWindow;
    private int iTimerStep=60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // get Prefference
        mSetting = PreferenceManager.getDefaultSharedPreferences(this);
        lShowMainWindow = mSetting.getBoolean("SHOW_MAIN_WINDOW", true);
        iTimerStep = mSetting.getInt("TIMER_STEP", 60);

    }

}

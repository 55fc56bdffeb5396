/*
 * Main torch screen. It starts MyServiceFlash, sends it numbered modes from the clickLayout
 * methods, and sets its buttons from the service's local "TimerIntent" broadcasts. A launch with
 * L_START true, the default, turns the torch on; a reopen from the notification, with L_START
 * false, only asks the service for its status. While the camera permission is not granted, the
 * start waits for onRequestPermissionsResult. The SHOW_MAIN_WINDOW preference, set by the switch,
 * decides whether a fresh launch closes the window at once and leaves the torch running in the
 * service.
 */
package pw.zaldevel.bestlight;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class StartActivity extends AppCompatActivity {
    private boolean noPro = true; // version pro flag
    private SharedPreferences mSetting;
    private boolean lShowMainWindow = true;
    /**
     * Last torch state reported by the service. onDestroy stops the service only when this is
     * false, so leaving with the torch on keeps the light.
     */
    private boolean lFlashOn = false;
    private boolean lNewStart = true;
    /**
     * Default number of seconds each timer press adds.
     */
    private static final int TIMER_STEP = 60;
    private int iTimerStep=TIMER_STEP;
    private Switch sw;
    private int iTimer = 0;
    private boolean lTimerOn = false;

    // views
    private View v1, v2, v3, v4;
    private TextView v11,v21,v31,vTimer;
    private TextView v12,v22,v32,v42;
    private View vTitul;

    private BroadcastReceiver mTimerMessageReceiver;
    private IntentFilter timerIntentFilter;

    // On Create
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // Version Pro
        VersionPro pr = new VersionPro();
        // Only a pro build reads TIMER_STEP; other builds keep the 60 s step whatever was saved.
        noPro = !pr.lPro;

        // get Prefference
        mSetting = PreferenceManager.getDefaultSharedPreferences(this);
        lShowMainWindow = mSetting.getBoolean("SHOW_MAIN_WINDOW", true);
        if (!noPro) {iTimerStep = mSetting.getInt("TIMER_STEP", TIMER_STEP);}

        // Permissions
        // проверка разрешений
        int hasCameraPerm = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // Request code 100. onRequestPermissionsResult does not check the code and starts the
        // service for any answer.
        if (hasCameraPerm == PackageManager.PERMISSION_DENIED){
            //запрашиваем разрешение
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, 100);
        }

        // Start
        lNewStart = getIntent().getBooleanExtra("L_START",true);
        if (hasCameraPerm == PackageManager.PERMISSION_DENIED){
            // Started from onRequestPermissionsResult: the service opens the camera when it is created.
        } else if(lNewStart){
            Intent mIntent = new Intent(StartActivity.this, MyServiceFlash.class);
            mIntent.putExtra("Mode", 1);
            startService(mIntent);
            // On until the service's broadcast says otherwise, so a finish() below keeps the torch.
            lFlashOn = true;
        } else {
            Intent mIntent = new Intent(StartActivity.this, MyServiceFlash.class);
            // Without a Mode extra the service runs mode 0: it creates itself if needed and only
            // broadcasts its status.
            startService(mIntent);
        }

        // Find Views
        findElements();

        // Timer Message
        timerIntentFilter = new IntentFilter("TimerIntent");
        // Runs for every service broadcast, whether it is a command reply, a tick or the timer's
        // finish.
        mTimerMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                iTimer = intent.getIntExtra("TimerI",0);
                // The count is shown only above 1, so a TimerI of 1 or 0 clears the text.
                vTimer.setText(iTimer>1?String.valueOf(iTimer):"");
                // A missing FlashStatus reads as false, which shows the off buttons.
                lFlashOn = intent.getBooleanExtra("FlashStatus",false);
                if (lFlashOn){
                    buttonOnOff(1);
                } else {
                    buttonOnOff(0);
                }
            }
        };
        // Registered here and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mTimerMessageReceiver, timerIntentFilter);

        // check
        if (!lShowMainWindow && lNewStart){
            finish();       // закрываем окно
        }

        //Touch Switch
        touchSwitch();

    }

    public void clickLayout1(View v){
        Intent mIntent = new Intent(StartActivity.this, MyServiceFlash.class);
        mIntent.putExtra("Mode", 1);
        startService(mIntent);
    }

    public void clickLayout12(View v){
        // Reads the sticky battery broadcast by registering a null receiver. The int level becomes
        // a float, so 57 shows as "57.0%"; with no broadcast the value stays 0.
        float iCapasity=0;
        // get battery level
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = getApplicationContext().registerReceiver(null, ifilter);
        if (batteryStatus != null){
            iCapasity = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        }
        String sCap = getString(R.string.battery_level)+Float.toString(iCapasity)+"%";
        Toast.makeText(getApplicationContext(),sCap,Toast.LENGTH_SHORT).show();
    }

    public void clickLayout2(View v){
        Intent mIntent = new Intent(StartActivity.this, MyServiceFlash.class);
        mIntent.putExtra("Mode", 2);
        startService(mIntent);
    }

    public void clickLayout22(View v){
        Intent sIntent = new Intent(StartActivity.this, SettingsActivity.class);
        startActivity(sIntent);
    }

    public void clickLayout3(View v){
        Intent mIntent = new Intent(StartActivity.this, MyServiceFlash.class);
        mIntent.putExtra("Mode", 3);
        // Sends the step, for example 60, which the service adds to the seconds already left.
        mIntent.putExtra("TimerValue",iTimerStep);
        startService(mIntent);
    }

    public void clickLayout32(View v){
            Toast.makeText(getApplicationContext(),getString(R.string.help_timer),Toast.LENGTH_LONG).show();
    }

    public void clickLayout4(View v){
        // Only closes the window; onDestroy keeps the service when the torch is on.
        finish();
    }

    public void clickLayout42(View v){
        Intent mIntent = new Intent(StartActivity.this, MyServiceFlash.class);
        // Stopping the service turns the torch off, releases the camera and removes the
        // notification in its onDestroy.
        stopService(mIntent);
        finish();
    }


// Позволяет найти все элементы
    private void findElements (){
// Views
        v1 = findViewById(R.id.iItem1);
        v2 = findViewById(R.id.iItem2);
        v3 = findViewById(R.id.iItem3);
        v4 = findViewById(R.id.iItem4);
        v11=findViewById(R.id.TextView11);
        v12=findViewById(R.id.TextView12);
        v21=findViewById(R.id.TextView21);
        v22=findViewById(R.id.TextView22);
        v31=findViewById(R.id.TextView31);
        v32=findViewById(R.id.TextView32);
        v42=findViewById(R.id.TextView42);
        vTitul=findViewById(R.id.iTitul);
        vTimer=findViewById(R.id.textViewTimer);
        sw = findViewById(R.id.switch1);
    }

// Touch Switch
    private void touchSwitch(){
        // touch Switch
        if (sw != null){
            // set state of main window
            sw.setChecked(lShowMainWindow);
            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Saved at once with apply and read again at the next onCreate.
                    SharedPreferences.Editor editor = mSetting.edit();
                    editor.putBoolean("SHOW_MAIN_WINDOW", isChecked);
                    editor.apply();
                }
            });
        }
    }

// Вкл\Выкл. Кнопок
    private void buttonOnOff(int iSt){
//iSt=0 - flase, iSt=1 - true
        switch (iSt){
            // Off state: the title background is removed, only the first item and its text row are
            // enabled, and the last label uses list_item22.
            case 0:
                vTitul.setBackgroundResource(0);
                // включить\выключить иконки
                if (v1!=null) v1.setEnabled(true);
                if (v2!=null) v2.setEnabled(false);
                if (v3!=null) v3.setEnabled(false);
                // включить\выключить текст
                v11.setEnabled(true);
                v12.setEnabled(true);
                v21.setEnabled(false);
                v22.setEnabled(false);
                v31.setEnabled(false);
                v32.setEnabled(false);
                // обновить текст
                if (v42!=null) v42.setText(R.string.list_item22);
            break;
            // On state, the reverse of case 0: the title gets gradient_fon, the on item is
            // disabled, the off and timer rows are enabled, and the last label uses list_item42.
            case 1:
                vTitul.setBackgroundResource(R.drawable.gradient_fon);
                // включить\выключить иконки
                if (v1!=null) v1.setEnabled(false);
                if (v2!=null) v2.setEnabled(true);
                if (v3!=null) v3.setEnabled(true);
                // включить\выключить текст
                v11.setEnabled(false);
                v12.setEnabled(false);
                v21.setEnabled(true);
                v22.setEnabled(true);
                v31.setEnabled(true);
                v32.setEnabled(true);
                // обновить текст
                if (v42!=null) v42.setText(R.string.list_item42);
            break;
            default:
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The start held back in onCreate, whatever the answer.
        Intent mIntent = new Intent(StartActivity.this, MyServiceFlash.class);
        // lNewStart was read in onCreate, so only a launcher start turns the torch on here;
        // otherwise the service only reports its status.
        if (lNewStart) mIntent.putExtra("Mode", 1);
        startService(mIntent);
    }

    @Override
    public void onBackPressed() {
        // Back always stops the service, so the torch goes off even when it was on.
        Intent mIntent = new Intent(StartActivity.this, MyServiceFlash.class);
        stopService(mIntent);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mTimerMessageReceiver);

        // Keeps the service running when the torch is on, so closing the window leaves the light
        // lit.
        if (!lFlashOn) {
            Intent mIntent = new Intent(StartActivity.this, MyServiceFlash.class);
            stopService(mIntent);
        }
        super.onDestroy();

    }
}

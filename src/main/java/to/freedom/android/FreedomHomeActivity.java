/*
 * Home screen that shows whether the device is active and how much session time is left, updated
 * from broadcasts. onCreate sets fonts, registers mReceiver for five prefixed actions and
 * schedules the polling and token-refresh services; onDestroy unregisters the receiver. Besides
 * updating the views, the receiver records in the "Connected" preference whether the VPN should be
 * up, and stops CharonVpnService on STOP_VPN. startServices is static so it can be called with any
 * Context, not only from this screen.
 */
package to.freedom.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import org.strongswan.android.logic.CharonVpnService;

import butterknife.ButterKnife;
import to.freedom.android.utils.FontHelper;

public class FreedomHomeActivity extends Activity implements View.OnClickListener {
    TextView isActiveText;
    TextView timeRemainingText;
    TextView remainingText;
    TextView sessionButton;

    // Shows PollService's broadcasts and keeps the Connected flag.
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stripping the package prefix lets the branches compare short names; a broadcast
            // without the time extra gives 0.
            String action = intent.getAction().replace("to.freedom.android.", "");
            int time = intent.getIntExtra("to.freedom.android.TIME_IN_SECONDS", 0);
            if(action.equals("TIME_REMAINING")) {
                // Splits seconds into h:mm:ss, e.g. 3725 gives 3725/3600 = 1, 3725/60 % 60 = 2 and
                // 3725 % 60 = 5, shown as "1:02:05".
                timeRemainingText.setText(String.format("%d:%02d:%02d", time / 3600, time / 60 % 60, time % 60));
            } else if(action.equals("DEVICE_ACTIVE")) {
                isActiveText.setText(R.string.device_active);
            } else if(action.equals("DEVICE_INACTIVE")) {
                isActiveText.setText(R.string.device_inactive);
                // Clears the countdown so an ended session shows no stale time.
                timeRemainingText.setText("");
            } else {
                // Only START_VPN and STOP_VPN reach this branch, since the filter holds just five
                // actions, so connected is true only for START_VPN.
                boolean connected = action.equals("START_VPN");
                if(!connected)
                    stopService(new Intent(context, CharonVpnService.class));
                // commit writes synchronously, so the flag is already stored when onReceive
                // returns.
                getSharedPreferences("FreedomPrefs", MODE_PRIVATE).edit().putBoolean("Connected", connected).commit();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freedom_home);
        ButterKnife.inject(this);
        FontHelper fonts = FontHelper.getInstance(this);
        isActiveText.setTypeface(fonts.getHeaderTypeface());
        timeRemainingText.setTypeface(fonts.getParagraphTypeface());
        remainingText.setTypeface(fonts.getParagraphTypeface());
        sessionButton.setTypeface(fonts.getParagraphTypeface());
        sessionButton.setOnClickListener(this);
        IntentFilter filter = new IntentFilter();
        for(String action : new String[] {"DEVICE_ACTIVE", "DEVICE_INACTIVE", "TIME_REMAINING", "START_VPN", "STOP_VPN"})
            filter.addAction("to.freedom.android." + action);
        // Must stay paired with unregisterReceiver in onDestroy, or the activity leaks its
        // receiver.
        registerReceiver(mReceiver, filter);
        startServices(this);
    }

    @Override
    public void onClick(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.server_url))));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        ButterKnife.reset(this);
        super.onDestroy();
    }

    public static void startServices(Context context) {
        // The application context keeps the services and PendingIntents from holding on to this
        // activity.
        Context app = context.getApplicationContext();
        Intent poll = new Intent(app, PollService.class);
        app.startService(poll);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        long halfHour = AlarmManager.INTERVAL_HALF_HOUR;
        // First poll one minute from now, then every minute; ELAPSED_REALTIME alarms do not wake a
        // sleeping device. Calling startServices again replaces these alarms instead of adding
        // more, because the PendingIntents match.
        alarms.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 60000, 60000, PendingIntent.getService(app, 0, poll, 0));
        // Same request code 0 as the poll alarm, but a different target service, so the two
        // PendingIntents stay separate.
        alarms.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + halfHour, halfHour,
                PendingIntent.getService(app, 0, new Intent(app, RefreshService.class), 0));
    }
}

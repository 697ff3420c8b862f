/*
 * IntentService that, for each intent it receives, starts a thread that asks the server whether
 * this device is currently active and broadcasts the result. The access token and a Connected flag
 * come from the FreedomPrefs shared preferences. The server's answer drives broadcasts for device
 * state, time remaining, and VPN start or stop. When the device is active but not connected, it
 * loads trusted certificates and starts the strongSwan VPN service, first asking the user for VPN
 * permission if it has not been granted; when the device is inactive but connected, it broadcasts
 * a stop.
 */
package to.freedom.android;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import com.eclipsesource.json.JsonObject;

import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.TrustedCertificateManager;

import to.freedom.android.utils.RestRequest;

public class PollService extends IntentService {
    private final String TAG = "PollService";
    private Thread mThread;


    public void sendDeviceState(boolean isActive) {
        Intent intentActive = new Intent();
        if (isActive)
            intentActive.setAction("to.freedom.android.DEVICE_ACTIVE");
        else
            intentActive.setAction("to.freedom.android.DEVICE_INACTIVE");
        sendBroadcast(intentActive);
    }

    public void sendTimeRemaining(int time) {
        Intent timeRemaining = new Intent();
        timeRemaining.putExtra("to.freedom.android.TIME_IN_SECONDS", time);
        timeRemaining.setAction("to.freedom.android.TIME_REMAINING");
        sendBroadcast(timeRemaining);
    }

    public void sendStart() {
        Intent vpnIntent = CharonVpnService.prepare(getApplicationContext());
        if(vpnIntent != null) {
            // A later poll starts the VPN once the user allows it.
            startActivity(vpnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        } else {
            //VPN permission has already been granted
            Intent intent = new Intent(getApplicationContext(), CharonVpnService.class);
            startService(intent);
        }
        // Reached only when permission was already granted and the VPN service has just been
        // started.
        Intent startVPN = new Intent();
        startVPN.setAction("to.freedom.android.START_VPN");
        sendBroadcast(startVPN);
    }

    public void sendStop() {
        Intent stopVPN = new Intent();
        stopVPN.setAction("to.freedom.android.STOP_VPN");
        sendBroadcast(stopVPN);
    }

    private boolean isDeviceActive() {
        boolean isActive = false;
        SharedPreferences sharedPreferences = getSharedPreferences("FreedomPrefs", MODE_PRIVATE);
        String accessToken = sharedPreferences.getString("AccessToken", "");
        // An empty or missing token means no login, so no request is made and the device counts as
        // inactive.
        if(!"".equals(accessToken)) {
            try {
                String resp = RestRequest.doPost("/devices/active/", null, "application/json", accessToken);
                JsonObject jobj = JsonObject.readFrom(resp);
                // For example, a response of {"active": true, "time_left": 300} broadcasts 300
                // seconds remaining and marks the device active; any network or parse exception
                // leaves it inactive.
                if(jobj.get("active").asBoolean()) {
                    sendTimeRemaining(jobj.get("time_left").asInt());
                    isActive = true;
                }
            } catch (java.net.UnknownHostException e) {
                // Can't resolve the server. May be offline.
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isActive;
    }

    private boolean isConnected() {
        SharedPreferences sharedPreferences = getSharedPreferences("FreedomPrefs", MODE_PRIVATE);
        return sharedPreferences.getBoolean("Connected", false);
    }

    private final Runnable refresher = new Runnable() {
        public void run() {
            if (isDeviceActive()) {
                sendDeviceState(true);
                // Acts only when the server state and the Connected flag disagree, so repeated
                // polls while already connected or already stopped send nothing.
                if (!isConnected()) {
                    TrustedCertificateManager.getInstance().load();
                    sendStart();
                }
            } else {
                sendDeviceState(false);
                if (isConnected()) {
                    sendStop();
                }
            }
        }
    };

    /**
     * Creates an IntentService.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public PollService(String name) {
        super(name);
    }

    public PollService() {
        super("PollService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // The poll runs on its own thread, so onHandleIntent returns at once without waiting for
        // the network request.
        mThread = new Thread(refresher);
        mThread.start();
    }
}

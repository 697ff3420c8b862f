/*
 * Starts the app's background services once the device finishes booting, by handing the Context to
 * FreedomHomeActivity.startServices.
 */
package to.freedom.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReciever extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent){
        // Only the boot-completed action starts services; any other action delivered here is
        // ignored.
        if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")){
            /* Handle any boot tasks here */
            FreedomHomeActivity.startServices(context);
        }
    }
}

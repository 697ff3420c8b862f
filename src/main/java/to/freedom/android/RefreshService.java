/*
 * IntentService that refreshes the OAuth access token on its worker thread, calling
 * RestRequest.refreshAuthToken with this service as the Context once for each intent it receives.
 */
package to.freedom.android;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import to.freedom.android.utils.RestRequest;

public class RefreshService extends IntentService {
    private final String TAG = "RefreshService";

    public RefreshService(String name) {
        super(name);
    }

    public RefreshService() {
        super("RefreshService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        Log.i(TAG, "Firing off OAuth Refresh");
        RestRequest.refreshAuthToken(this);
    }
}

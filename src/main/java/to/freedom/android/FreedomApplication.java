/*
 * Application subclass built on the strongSwan application that registers a certificate key store
 * provider at class load and keeps a static application Context plus a shared Mixpanel client for
 * event tracking. onCreate must run before getContext, getMixpanel or sendEvent are used, because
 * the Mixpanel client is built from the stored Context. Each instance also caches Google Analytics
 * trackers, one per TrackerName, created on first request.
 */
package to.freedom.android;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.security.Security;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.strongswan.android.logic.StrongSwanApplication;
import org.strongswan.android.security.LocalCertificateKeyStoreProvider;

public class FreedomApplication extends StrongSwanApplication {
    private static final String TAG = "FreedomApplication";

    private static Context mContext;
    private static MixpanelAPI mMixpanel = null;

    private static MixpanelAPI createMixpanelInstance(){
        String mixpanelToken = mContext.getString(R.string.mixpanel_token);
        mMixpanel = MixpanelAPI.getInstance(mContext, mixpanelToken);
        return mMixpanel;
    }

    static {
        // Runs once when the class is loaded, before any instance exists, so the provider is
        // registered before strongSwan code looks up key stores.
        Security.addProvider(new LocalCertificateKeyStoreProvider());
    }

    public void onCreate() {
        super.onCreate();
        // Must be set before createMixpanelInstance, which reads the token string and builds the
        // client from this Context.
        FreedomApplication.mContext = getApplicationContext();

        mMixpanel = createMixpanelInstance();

        JSONObject props = new JSONObject();
        try{
            props.put("OS", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static Context getContext() {
        return mContext;
    }

    public static MixpanelAPI getMixpanel(){
        // Lazy fallback for calls made before onCreate built the client; it still depends on
        // mContext being set.
        if(mMixpanel == null)
            mMixpanel = createMixpanelInstance();

        return mMixpanel;
    }

    public static void sendEvent(String event){
        JSONObject props = new JSONObject();
        try {
            props.put("OS", "android");
        } catch (JSONException e) {
            Log.e(TAG, "JSON failed to write");
        }
        // Every event carries an OS property of "android".
        getMixpanel().track(event, props);
    }

    // Analytics Stuff
    public static int GENERAL_TRACKER = 0;
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    private static final String PROPERTY_ID = "UA-00000000-0";
    /**
     * Synchronized so two threads asking for the same missing tracker do not both create and store
     * one; APP_TRACKER uses the property id, GLOBAL_TRACKER the global XML config, and every other
     * value the ecommerce XML config.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if(!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker tracker;

            if(trackerId == TrackerName.APP_TRACKER)
                tracker = analytics.newTracker(PROPERTY_ID);
            else if (trackerId == TrackerName.GLOBAL_TRACKER)
                tracker = analytics.newTracker(R.xml.global_tracker);
            else
                tracker = analytics.newTracker(R.xml.ecommerce_tracker);

            mTrackers.put(trackerId, tracker);
        }
        return mTrackers.get(trackerId);
    }
}

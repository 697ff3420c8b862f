/*
 * Robolectric tests that drive the app against a local AccountServer on port 8765, which
 * server_url must point to. Each test starts its own server and stop closes it afterwards so the
 * port is free for the next one. await idles the main looper until a condition holds, so work
 * posted from background threads and broadcasts get delivered. poll runs PollService once and
 * returns every broadcast action seen since the test began.
 */
package to.freedom.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static to.freedom.android.FreedomApplication.TrackerName.*;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.security.Security;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import server.AccountServer;
import to.freedom.android.utils.RestRequest;

@RunWith(RobolectricTestRunner.class)
public class FreedomTest {
    private final FreedomApplication app = (FreedomApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("FreedomPrefs", Context.MODE_PRIVATE);
    private HttpServer server;

    @After
    public void stop() {
        if (server != null)
            server.stop(0);
    }

    // Runs the main looper until done holds.
    static void await(Callable<Boolean> done) throws Exception {
        // Up to 200 tries 25 ms apart, about five seconds, before failing.
        for (int i = 0; i < 200; i++, Thread.sleep(25)) {
            shadowOf(Looper.getMainLooper()).idle();
            // A RuntimeException counts as not yet done, e.g. while the queried database or table
            // does not exist yet.
            try {
                if (done.call())
                    return;
            } catch (RuntimeException notYet) {
            }
        }
        fail();
    }

    private void signIn(int sessionMinutes) throws Exception {
        // Signs in without the UI so the stored tokens match this server's account.
        server = AccountServer.start(8765, "ann@example.com", "secret", sessionMinutes);
        RestRequest.storeTokens(app, RestRequest.doPost("/oauth2/access_token/",
                "grant_type=password&username=ann%40example.com&password=secret", RestRequest.FORM, null));
    }

    private String poll(int broadcasts) throws Exception {
        Robolectric.buildIntentService(PollService.class).handleIntent();
        // The shadow keeps all broadcasts of the test, so broadcasts is a running total, not the
        // count from this run.
        await(() -> shadowOf(app).getBroadcastIntents().size() == broadcasts);
        return shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.joining(" "))
                .replace("to.freedom.android.", "");
    }

    @Test
    public void appStartsAndTracks() throws Exception {
        assertNotNull(Security.getProvider("LocalCertificateKeyStoreProvider"));
        assertSame(app.getTracker(APP_TRACKER), app.getTracker(APP_TRACKER));
        assertNotSame(app.getTracker(GLOBAL_TRACKER), app.getTracker(ECOMMERCE_TRACKER));
        FreedomApplication.sendEvent("Tested");
        await(() -> SQLiteDatabase.openDatabase(app.getDatabasePath("mixpanel").getPath(), null, 0)
                .rawQuery("SELECT data FROM events WHERE data LIKE '%\"Tested\"%'", null).getCount() == 1);
    }

    @Test
    public void loginChecksTheFormThenSignsIn() throws Exception {
        server = AccountServer.start(8765, "bob@example.com", "hunter2", 5);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        EditText password = login.findViewById(R.id.password);
        ((EditText) login.findViewById(R.id.email)).setText("bob@example.com");
        // IME_ACTION_DONE starts no login, so no error appears even though the password is empty.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertNull(password.getError());
        // This action id does start a login, and the empty password gets the required-field error.
        password.onEditorAction(R.id.login);
        assertEquals(login.getText(R.string.error_field_required), password.getError());
        password.setText("wrong");
        password.onEditorAction(EditorInfo.IME_NULL);
        await(() -> login.getText(R.string.error_incorrect_password).equals(password.getError()));
        password.setText("hunter2");
        login.findViewById(R.id.sign_in_button).performClick();
        // The activity finishes only after a successful login.
        await(login::isFinishing);
        assertTrue(shadowOf(login).getNextStartedActivity().toString().contains("FreedomHomeActivity"));
    }

    @Test
    public void pollAndRefreshFollowTheSessionOnTheHomeScreen() throws Exception {
        FreedomHomeActivity home = Robolectric.setupActivity(FreedomHomeActivity.class);
        // A 62-minute session, so the countdown later reads between 1:01:50 and 1:02:00.
        signIn(62);
        String token = prefs.getString("AccessToken", "");
        Robolectric.buildIntentService(RefreshService.class).handleIntent();
        // Arguments are evaluated left to right, so the old token is compared and then token takes
        // the new value.
        assertNotEquals(token, token = prefs.getString("AccessToken", ""));
        // A refresh token the server refuses; the failed refresh must leave the access token
        // alone.
        prefs.edit().putString("RefreshToken", "refused").commit();
        Robolectric.buildIntentService(RefreshService.class).handleIntent();
        assertEquals(token, prefs.getString("AccessToken", ""));
        // Consent is still needed here, so no START_VPN is sent and the consent screen is started
        // instead.
        assertEquals("TIME_REMAINING DEVICE_ACTIVE", poll(2)); // VPN consent is asked for
        assertNotNull(shadowOf(app).getNextStartedActivity());
        ShadowVpnService.setPrepareResult(null); // and given
        // Five in total: the two earlier broadcasts plus three from this poll.
        assertTrue(poll(5).endsWith("DEVICE_ACTIVE START_VPN"));
        assertTrue(home.timeRemainingText.getText().toString().matches("1:01:5\\d|1:02:00"));
        assertTrue(shadowOf(app).getAllStartedServices().toString().contains("CharonVpnService"));
        server.stop(0);
        // The new server has new tokens and a session that has already ended, so the next poll
        // reports the device inactive and stops the VPN.
        signIn(0);
        assertTrue(poll(7).endsWith("START_VPN DEVICE_INACTIVE STOP_VPN"));
        assertEquals(home.getText(R.string.device_inactive), home.isActiveText.getText());
        assertFalse(prefs.getBoolean("Connected", true));
        assertTrue(shadowOf(app).getNextStoppedService().toString().contains("CharonVpnService"));
        home.sessionButton.performClick();
        assertEquals("http://localhost:8765", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void bootStartsTheServicesAndOtherActionsDoNot() {
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // Only the boot action schedules anything; a screen-on intent leaves the alarms empty.
        new BootReciever().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Two alarms: one for polling and one for the token refresh.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        assertTrue(shadowOf(app).getNextStartedService().toString().contains("PollService"));
    }
}

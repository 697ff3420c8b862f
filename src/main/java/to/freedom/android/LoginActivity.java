/*
 * Login form that checks both fields are filled, then on a background thread posts a password
 * grant for OAuth tokens and stores them. On success it sends a "Login" event, opens the home
 * screen and finishes; on any failure it shows an error on the password field from the UI thread.
 */
package to.freedom.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import java.net.URLEncoder;

import to.freedom.android.utils.RestRequest;

public class LoginActivity extends Activity {
    private EditText mEmailView;
    private EditText mPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mEmailView = (EditText) findViewById(R.id.email);
        mPasswordView = (EditText) findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new LoginEditorActionListener(this));
        findViewById(R.id.sign_in_button).setOnClickListener(new LoginClickListener(this));
    }

    // The listeners pass false.
    public void attemptLogin(boolean auto) {
        final String email = mEmailView.getText().toString();
        final String password = mPasswordView.getText().toString();
        // Email is checked first, so when both fields are empty only the email field gets the
        // error.
        EditText empty = email.isEmpty() ? mEmailView : password.isEmpty() ? mPasswordView : null;
        if(empty != null) {
            empty.setError(getString(R.string.error_field_required));
            return;
        }
        // Android forbids network calls on the main thread, so the request runs on its own thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    RestRequest.storeTokens(LoginActivity.this, RestRequest.doPost("/oauth2/access_token/",
                            "grant_type=password&username=" + URLEncoder.encode(email, "UTF-8")
                                    + "&password=" + URLEncoder.encode(password, "UTF-8"), RestRequest.FORM, null));
                    FreedomApplication.sendEvent("Login");
                    startActivity(new Intent(LoginActivity.this, FreedomHomeActivity.class));
                    finish();
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            mPasswordView.setError(getString(R.string.error_incorrect_password));
                        }
                    });
                }
            }
        }).start();
    }
}

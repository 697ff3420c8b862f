/*
 * Starts a login attempt when the user submits the LoginActivity form from the keyboard.
 */
package to.freedom.android;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class LoginEditorActionListener implements TextView.OnEditorActionListener {

    final LoginActivity loginActivity;

    LoginEditorActionListener(LoginActivity loginActivity){
        this.loginActivity = loginActivity;
    }
    @Override
    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        // Accepts the custom login action id or IME_NULL; returning true consumes the event, while
        // other actions return false so default handling continues.
        if (id == R.id.login || id == EditorInfo.IME_NULL) {
            loginActivity.attemptLogin(false);
            return true;
        }
        return false;
    }
}
